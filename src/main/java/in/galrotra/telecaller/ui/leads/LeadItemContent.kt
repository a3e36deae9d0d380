/*
 * Draws the lead at a given index as a LeadRow and sends taps to the caller with that lead.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.components.LeadRow

/**
 * One lead row per list item; tapping it opens the lead.
 */
@Composable
internal fun LazyItemScope.LeadItemContent(
    items: List<TelecallerLead>,
    onOpenLead: (TelecallerLead) -> Unit,
    index: Int,
) {
    // The lead is read once, so the click lambda hands back the same lead this row drew.
    val lead = items[index]
    // Padding of 16dp at the sides and 4dp above and below separates each row from its neighbours.
    LeadRow(
        lead = lead,
        onClick = {
            onOpenLead(lead)
        },
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
    )
}
