/*
 * Renders the demo-scheduling controls for one lead: an outlined button for choosing a date, then
 * Confirm and Clear buttons in a row. It keeps no state of its own. It reads and resets the
 * caller's pendingDemoDate and pendingStage holders, so the surrounding screen sees every change.
 * Confirm passes the chosen date to vm.updateStage with DEMO_SCHEDULED and reports back through
 * onStageChanged only on success. Both action buttons are disabled while uiState reports busy.
 */
package `in`.galrotra.telecaller.ui.leads

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead

// Demo scheduling controls: pick a date, then confirm or clear the pending stage change.
@Composable
internal fun LazyItemScope.DemoDatePickerItem(
    context: Context,
    pendingDemoDate: MutableState<String?>,
    vm: LeadDetailViewModel,
    lead: TelecallerLead,
    onStageChanged: (LeadStage) -> Unit,
    pendingStage: MutableState<LeadStage?>,
    uiState: State<LeadDetailUiState>,
) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        OutlinedButton(
            onClick = PickDemoDateAction(context, pendingDemoDate),
        ) {
            // The label object is built from the same pending-date state and invoked with the
            // button's RowScope as receiver.
            PickDemoDateLabel(pendingDemoDate)(this)
        }
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Confirm is enabled only when a date is chosen and the screen is not busy. The null
            // check inside onClick reads the date again at click time rather than relying on the
            // composition-time enabled flag.
            Button(
                onClick = {
                    val demo = pendingDemoDate.value
                    if (demo == null) return@Button
                    vm.updateStage(lead.id, LeadStage.DEMO_SCHEDULED, demo) { ok ->
                        if (ok) {
                            // Pending values are cleared only when ok is true, so a failed update
                            // keeps the chosen date for another try. onStageChanged runs after the
                            // clearing.
                            pendingStage.value = null
                            pendingDemoDate.value = null
                            onStageChanged(LeadStage.DEMO_SCHEDULED)
                        }
                    }
                },
                enabled = pendingDemoDate.value != null && !uiState.value.busy,
            ) {
                LeadDetailScreenConfirmLabel()
            }
            // Clear drops both pending values without calling the view model, abandoning the stage
            // change. It is disabled only while busy, not when nothing is pending.
            OutlinedButton(
                onClick = {
                    pendingStage.value = null
                    pendingDemoDate.value = null
                },
                enabled = !uiState.value.busy,
            ) {
                LeadDetailScreenClearLabel()
            }
        }
    }
}
