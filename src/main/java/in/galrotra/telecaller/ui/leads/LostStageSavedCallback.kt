package `in`.galrotra.telecaller.ui.leads

import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.data.LeadStage

// Clears the pending lost-stage selection and reports the new stage once the update succeeded.
internal class LostStageSavedCallback(
    private val onStageChanged: (LeadStage) -> Unit,
    private val pendingStage: MutableState<LeadStage?>,
    private val pendingLostReason: MutableState<String?>,
) : (Boolean) -> Unit {
    /**
     * On a failed update, the pending stage and reason stay set, so the user can retry without
     * choosing again.
     */
    override operator fun invoke(saved: Boolean) {
        if (saved) {
            pendingStage.value = null
            pendingLostReason.value = null
            onStageChanged(LeadStage.LOST)
        }
    }
}
