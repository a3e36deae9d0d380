/*
 * Picking a reason closes the menu and stores its value as the pending lost reason, replacing any
 * earlier choice.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.runtime.MutableState

internal class SelectLostReason(
    private val value: String,
    private val lostReasonMenuOpen: MutableState<Boolean>,
    private val pendingLostReason: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        lostReasonMenuOpen.value = false
        pendingLostReason.value = value
    }
}
