/*
 * Turns a list of leads into a follow-up screen, using caller-supplied bounds for today.
 * FollowUps.group splits the leads into overdue, today and upcoming lists. If all three are empty,
 * a centered message is shown. Otherwise a LazyColumn shows a bold header with a count, then one
 * LeadRow per lead, for each non-empty group in that fixed order. Every row's due label is
 * measured against one clock reading, and tapping a row passes the lead's id to onOpenLead.
 */
package `in`.galrotra.telecaller.ui.followups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.FollowUps
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.components.LeadRow
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.textSecondary

/** Follow-ups grouped into overdue / due-today / upcoming sections. */
@Composable
fun FollowUpsScreen(
    leads: List<TelecallerLead>,
    startOfTodayMillis: Long,
    endOfTodayMillis: Long,
    onOpenLead: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Grouping is recomputed on each recomposition from the given list and day bounds, which the
    // caller supplies rather than this screen computing them.
    val groups = FollowUps.group(leads, startOfTodayMillis, endOfTodayMillis)

    // The message appears only when all three groups are empty, and the early return skips
    // building the list.
    if (groups.overdue.isEmpty() && groups.today.isEmpty() && groups.upcoming.isEmpty()) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = "No follow-ups scheduled. You're all caught up.",
                color = textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        return
    }

    // The clock is read once per composition, so every row's label uses the same instant. Labels
    // refresh only when the screen recomposes.
    val now = System.currentTimeMillis()
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (groups.overdue.isNotEmpty()) {
            item {
                Text(
                    "Overdue (${groups.overdue.size})",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = danger,
                )
            }
            // Section-prefixed keys keep one lead id from colliding if it appears in more than one
            // group. Only overdue rows set dueIsOverdue.
            items(groups.overdue, key = { "o-${it.id}" }) { lead ->
                LeadRow(
                    lead = lead,
                    onClick = { onOpenLead(lead.id) },
                    dueLabel = dueLabel(lead, now),
                    dueIsOverdue = true,
                )
            }
        }
        if (groups.today.isNotEmpty()) {
            item {
                // Top padding is 0.dp when this is the first header (no overdue leads) and 8.dp
                // otherwise, to separate it from the section above.
                Text(
                    "Due today (${groups.today.size})",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = if (groups.overdue.isEmpty()) 0.dp else 8.dp),
                )
            }
            items(groups.today, key = { "t-${it.id}" }) { lead ->
                LeadRow(
                    lead = lead,
                    onClick = { onOpenLead(lead.id) },
                    dueLabel = dueLabel(lead, now),
                )
            }
        }
        if (groups.upcoming.isNotEmpty()) {
            item {
                // Gets 0.dp only when both earlier groups are empty, making this the first header.
                Text(
                    "Upcoming (${groups.upcoming.size})",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = if (groups.overdue.isEmpty() && groups.today.isEmpty()) 0.dp else 8.dp),
                )
            }
            items(groups.upcoming, key = { "u-${it.id}" }) { lead ->
                LeadRow(
                    lead = lead,
                    onClick = { onOpenLead(lead.id) },
                    dueLabel = dueLabel(lead, now),
                )
            }
        }
    }
}

/**
 * Leads without a next follow-up time get a null label, and whenLabel is not called for them.
 */
private fun dueLabel(lead: TelecallerLead, now: Long): String? =
    lead.nextFollowUpAtMillis?.let { FollowUps.whenLabel(it, now) }
