/*
 * Resets both the pending stage and the pending lost reason to null, and is itself a no-argument
 * function usable as a click handler.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.data.LeadStage

internal class ClearPendingLostStage(
    private val pendingStage: MutableState<LeadStage?>,
    private val pendingLostReason: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        pendingStage.value = null
        pendingLostReason.value = null
    }
}
