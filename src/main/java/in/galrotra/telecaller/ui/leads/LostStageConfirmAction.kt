/*
 * Sends the chosen lost reason to the view model as a LOST stage update for this lead, and does
 * nothing if no reason is pending.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead

internal class LostStageConfirmAction(
    private val vm: LeadDetailViewModel,
    private val lead: TelecallerLead,
    private val pendingLostReason: MutableState<String?>,
    private val onStageChanged: (LeadStage) -> Unit,
    private val pendingStage: MutableState<LeadStage?>,
) : () -> Unit {
    override operator fun invoke() {
        val reason = pendingLostReason.value ?: return
        vm.updateStage(
            lead.id,
            LeadStage.LOST,
            lostReason = reason,
            onDone = LostStageSavedCallback(onStageChanged, pendingStage, pendingLostReason),
        )
    }
}
