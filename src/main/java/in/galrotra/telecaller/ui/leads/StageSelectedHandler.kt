/*
 * Routes a stage pick from the stepper. DEMO_SCHEDULED and LOST are held in pendingStage while
 * extra input is gathered, and any other stage is saved through the view model at once. The three
 * pending states are shared with the rest of the screen.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead

internal class StageSelectedHandler(private val vm: LeadDetailViewModel, private val lead: TelecallerLead, private val pendingStage: MutableState<LeadStage?>, private val pendingDemoDate: MutableState<String?>, private val pendingLostReason: MutableState<String?>, private val onStageChanged: (LeadStage) -> Unit) : (LeadStage) -> Unit {
    override fun invoke(stage: LeadStage) {
                if (stage == LeadStage.DEMO_SCHEDULED || stage == LeadStage.LOST) {
                    // Collect the required context before committing.
                    pendingStage.value = stage
                    // Clearing the old input stops a date or reason from an earlier attempt from
                    // being reused.
                    pendingDemoDate.value = null
                    pendingLostReason.value = null
                } else {
                    // Clearing pendingStage drops any unfinished demo or lost entry when a
                    // different stage is picked.
                    pendingStage.value = null
                    vm.updateStage(
                        lead.id, stage,
                        onDone = StageSavedCallback(onStageChanged, stage)
                    )
                }
            }
}
