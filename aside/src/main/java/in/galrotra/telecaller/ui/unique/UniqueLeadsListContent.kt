/*
 * Builds the scrolling body of a unique-leads screen in a fixed order: summary cards, filter and
 * search rows, optional error, added-phone, loading or empty items, one card per filtered call,
 * then a footer. All cards share one set of edit states (open phone, name, pick, timeline,
 * budget), so at most one card is open and editable at a time. Opening a card fills those states
 * from its call, and saving passes them to the view model and closes the card.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import `in`.galrotra.telecaller.data.InterestPick
import `in`.galrotra.telecaller.data.UnknownCall

/**
 * Holds no state of its own: every value is read from the given State and MutableState objects
 * each time invoke runs.
 */
private class UniqueLeadsListContent(
    private val filtered: List<UnknownCall>,
    private val state: State<UniqueLeadsUiState>,
    private val totalCalls: Int,
    private val connectedCount: Int,
    private val notConnectedCount: Int,
    private val filterState: MutableState<UniqueFilter>,
    private val queryState: MutableState<String>,
    private val showSortMenuState: MutableState<Boolean>,
    private val sortState: MutableState<UniqueSort>,
    private val vm: UniqueLeadsViewModel,
    private val openPhoneState: MutableState<String?>,
    private val nameTextState: MutableState<String>,
    private val pickState: MutableState<InterestPick?>,
    private val timelineTextState: MutableState<String>,
    private val budgetTextState: MutableState<String>,
) : LazyListScope.() -> Unit {
    override fun invoke(scope: LazyListScope) {
scope.item { summaryCards(state, totalCalls, connectedCount, notConnectedCount) }
        scope.item { filterRow(filterState) }
        scope.item { searchRow(queryState, showSortMenuState, sortState) }

// Kept in a local so the null check smart-casts it to non-null for errorBanner.
val error = state.value.error
        if (error != null) {
            scope.item { errorBanner(error, vm) }
        }

if (state.value.addedPhone != null) {
            scope.item { addedPhoneBanner() }
        }

// Loading takes priority over the empty message, and the empty message is skipped while an error
// is shown, so the user never sees "no results" next to an error banner.
if (state.value.loading) {
            scope.item { loadingIndicator() }
        } else if (filtered.isEmpty() && state.value.error == null) {
            scope.item { emptyState(state) }
        }

// The index is the position in filtered, so an item's index changes whenever the filter, query or
// sort changes the list.
scope.items(filtered.size) { idx ->
            val call = filtered[idx]
            UnknownCallCard(
                call = call,
                index = idx,
                isOpen = openPhoneState.value == call.phone,
                busy = state.value.busyPhone == call.phone,
                nameText = nameTextState.value,
                onNameTextChanged = remember { { text: String -> nameTextState.value = text } },
                options = state.value.options,
                pick = pickState.value,
                onPickChanged = remember { { picked: InterestPick? -> pickState.value = picked } },
                timelineText = timelineTextState.value,
                onTimelineTextChanged = remember { { text: String -> timelineTextState.value = text } },
                budgetText = budgetTextState.value,
                onBudgetTextChanged = remember { { text: String -> budgetTextState.value = text } },
                onToggleOpen = {
                    val nextOpen = openPhoneState.value != call.phone
                    openPhoneState.value = if (nextOpen) call.phone else null
                    if (nextOpen) {
                        // A call with a null name starts with empty text, and timeline and budget
                        // always start blank instead of taking values from the call.
                        nameTextState.value = call.name ?: ""
                        pickState.value = call.interestPick
                        timelineTextState.value = ""
                        budgetTextState.value = ""
                    }
                },
                onSave = {
                    vm.save(
                        phone = call.phone,
                        name = nameTextState.value,
                        pick = pickState.value,
                        timeline = timelineTextState.value,
                        budget = budgetTextState.value
                    )
                    openPhoneState.value = null
                },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
            )
        }

// The footer is added after every card, so it is always the last item.
scope.item { footerItem() }
    }
}
