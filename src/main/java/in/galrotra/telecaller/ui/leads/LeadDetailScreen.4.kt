package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.StageLabels
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.components.LocalDealer
import `in`.galrotra.telecaller.ui.theme.bluePrimary

// Stage stepper: a horizontally scrolling row with one button per lead stage,
// the current stage filled in and the others outlined, each calling onPick when tapped.

@Composable
private fun StageStepper(lead: TelecallerLead, busy: Boolean, onPick: (LeadStage) -> Unit) {
    // Labels are looked up per dealer from the composition local.
    val dealer = LocalDealer.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Buttons follow the declaration order of LeadStage.entries, so reordering the enum
        // reorders the stepper.
        LeadStage.entries.forEach { stage ->
            if (stage == lead.stage) {
                // The current stage stays tappable and still calls onPick with its own stage, so
                // callers get repeat picks of the stage the lead already has.
                Button(
                    onClick = { onPick(stage) },
                    enabled = !busy,
                    colors = ButtonDefaults.buttonColors(containerColor = bluePrimary),
                ) { Text(StageLabels.label(stage, dealer)) }
            } else {
                // While busy, every button is disabled, the current one included.
                OutlinedButton(onClick = { onPick(stage) }, enabled = !busy) {
                    Text(StageLabels.label(stage, dealer))
                }
            }
        }
    }
}
