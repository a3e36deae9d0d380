/*
 * Switches the shared tab state to the status tab when invoked.
 */
package `in`.galrotra.telecaller.ui

import androidx.compose.runtime.MutableState

private class SelectStatusTab(
    private val tab: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        tab.value = Tab.STATUS
    }
}
