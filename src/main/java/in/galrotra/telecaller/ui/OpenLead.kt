/*
 * Opens a lead by storing the given lead id in the shared open-lead state.
 */
package `in`.galrotra.telecaller.ui

import androidx.compose.runtime.MutableState

private class OpenLead(
    private val openLeadId: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(leadId: String) {
        openLeadId.value = leadId
    }
}
