/*
 * Opens the lost-reason menu when invoked, setting the shared open flag true.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.runtime.MutableState

internal class OpenLostReasonMenu(
    private val lostReasonMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        lostReasonMenuOpen.value = true
    }
}
