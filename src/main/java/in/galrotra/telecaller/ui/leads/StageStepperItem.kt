/*
 * Lazy-list item that draws the stage stepper and wires stage picks to StageSelectedHandler. It
 * hands that handler the view model, the lead, and the shared pending-stage, demo-date and
 * lost-reason states.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead

internal class StageStepperItem(private val lead: TelecallerLead, private val state: State<LeadDetailUiState>, private val vm: LeadDetailViewModel, private val pendingStage: MutableState<LeadStage?>, private val pendingDemoDate: MutableState<String?>, private val pendingLostReason: MutableState<String?>, private val onStageChanged: (LeadStage) -> Unit) : @Composable (LazyItemScope) -> Unit {
    /** Stage stepper for moving the lead to another stage. */
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // state.value.busy is read during composition, so the stepper updates when the busy flag
        // changes.
        StageStepper(lead, state.value.busy, StageSelectedHandler(vm, lead, pendingStage, pendingDemoDate, pendingLostReason, onStageChanged))
    }
}
