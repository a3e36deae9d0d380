/*
 * Closes the lost-reason menu when invoked by setting the shared open flag false.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.runtime.MutableState

internal class CloseLostReasonMenu(
    private val lostReasonMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        lostReasonMenuOpen.value = false
    }
}
