/*
 * Closes any open lead by setting the shared open-lead id state to null.
 */
package `in`.galrotra.telecaller.ui

import androidx.compose.runtime.MutableState

private class ClearOpenLead(
    private val openLeadId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        openLeadId.value = null
    }
}
