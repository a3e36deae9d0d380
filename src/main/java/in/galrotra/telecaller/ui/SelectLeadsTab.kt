/*
 * Switches the shared tab state to the leads tab when invoked.
 */
package `in`.galrotra.telecaller.ui

import androidx.compose.runtime.MutableState

private class SelectLeadsTab(
    private val tab: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        tab.value = Tab.LEADS
    }
}
