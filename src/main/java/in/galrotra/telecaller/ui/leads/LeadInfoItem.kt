/*
 * Lazy-list item that draws the lead info card and wires its three tag actions to handler objects:
 * picking an existing tag, adding a custom one, or removing one. Each handler calls the view model
 * and then reports the lead's stage through onStageChanged.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead

internal class LeadInfoItem(private val lead: TelecallerLead, private val state: State<LeadDetailUiState>, private val vm: LeadDetailViewModel, private val onStageChanged: (LeadStage) -> Unit) : @Composable (LazyItemScope) -> Unit {
    /** Lead info card with its tag editing. */
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading availableTags and savingTag from state.value during composition makes the card
        // recompose when the UI state changes.
        LeadInfoCard(
            lead, state.value.availableTags,
            state.value.savingTag,
            TagSelectedHandler(vm, lead, onStageChanged),
            CustomTagHandler(vm, lead, onStageChanged),
            TagRemovedHandler(vm, lead, onStageChanged)
        )
    }
}
