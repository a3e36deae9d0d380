/*
 * Draws the lost-stage picker as a lazy list item: a button that opens a reason dropdown, then
 * Mark lost and Cancel buttons. The dropdown writes the chosen reason into pendingLostReason.
 * Confirming passes it to the view model through LostStageConfirmAction, and Cancel clears both
 * pending values through ClearPendingLostStage. The open flag, pending stage and pending reason
 * are MutableState objects passed in from outside, so this item only reads and writes them.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.R
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead

internal class LostReasonPickerItem(
    private val lostReasonMenuOpen: MutableState<Boolean>,
    private val pendingLostReason: MutableState<String?>,
    private val vm: LeadDetailViewModel,
    private val lead: TelecallerLead,
    private val onStageChanged: (LeadStage) -> Unit,
    private val pendingStage: MutableState<LeadStage?>,
    private val uiState: State<LeadDetailUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            Modifier
                .padding(
                    horizontal = 16.dp,
                    vertical = 8.dp,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            OutlinedButton(
                onClick = remember { { lostReasonMenuOpen.value = true } },
            ) {
                // Receives the pending reason state itself rather than its value, so the label can
                // react when the menu sets a reason.
                LostReasonButtonLabel(pendingLostReason)
            }
            DropdownMenu(
                expanded = lostReasonMenuOpen.value,
                onDismissRequest = remember { { lostReasonMenuOpen.value = false } },
            ) {
                // The content object is rebuilt on every recomposition. apply makes it the
                // dispatch receiver, while the DropdownMenu lambda supplies the ColumnScope
                // receiver that its member extension needs.
                LostReasonMenuContent(
                    lostReasonMenuOpen = lostReasonMenuOpen,
                    pendingLostReason = pendingLostReason,
                ).apply {
                    invoke()
                }
            }
            Row(
                Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Enabled only once a reason is picked and while the UI state is not busy;
                // LostStageConfirmAction also returns early if the reason is null.
                Button(
                    onClick = LostStageConfirmAction(vm, lead, pendingLostReason, onStageChanged, pendingStage),
                    enabled = pendingLostReason.value != null && !uiState.value.busy,
                ) {
                    Text(
                        stringResource(id = R.string.label_mark_lost),
                    )
                }
                // Cancel clears both the pending stage and the reason, and is disabled only while
                // the UI state is busy.
                OutlinedButton(
                    onClick = remember { ClearPendingLostStage(pendingStage, pendingLostReason) },
                    enabled = !uiState.value.busy,
                ) {
                    Text(
                        stringResource(id = R.string.action_cancel),
                    )
                }
            }
        }
    }
}
