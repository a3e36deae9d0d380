package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Shows the label of the chosen lost reason, or a prompt when none is chosen.
@Composable
internal fun RowScope.LostReasonButtonLabel(
    pendingLostReason: MutableState<String?>,
) {
    // Finds the pair whose first element equals the pending value; with no match the prompt is
    // shown.
    Text(text = LOST_REASONS.firstOrNull { it.first == pendingLostReason.value }?.second ?: "Pick a reason")
}
