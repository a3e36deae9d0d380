/*
 * Renders the Today's Focus block as a lazy list item: a bold title, then a full-width row of four
 * task pills for new leads, follow-ups, demos and overdue leads. The counts are fixed at
 * construction. The demos label comes from StageLabels using the dealer value in UI state. Each
 * pill has weight 1f, so the row's width, less the three 8.dp gaps, is split equally among the
 * four.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.StageLabels
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.dangerSoft
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.positiveSoft
import `in`.galrotra.telecaller.ui.theme.stageDemoScheduled

internal class TodayFocusItem(
    private val newCount: Int,
    private val followUpCount: Int,
    private val demoScheduledCount: Int,
    private val overdueCount: Int,
    private val state: State<LeadsUiState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            text = "Today's Focus",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(top = 20.dp, bottom = 8.dp),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Arguments are positional: icon, count, label, a foreground colour, a soft background
            // colour, then the weighted modifier.
            TaskPill(
                Icons.Filled.Groups, newCount, "New Leads",
                bluePrimary, blueSoft, Modifier.weight(1f),
            )
            TaskPill(
                Icons.Filled.Schedule, followUpCount, "Follow-ups",
                positive, positiveSoft, Modifier.weight(1f),
            )
            // This is the only pill whose label and colours come from stage data, and its label
            // changes with the dealer value read from state.
            TaskPill(
                Icons.Filled.CalendarMonth, demoScheduledCount,
                StageLabels.demosLabel(state.value.dealer),
                stageDemoScheduled.text, stageDemoScheduled.background,
                Modifier.weight(1f),
            )
            TaskPill(
                Icons.Filled.Warning, overdueCount, "Overdue",
                danger, dangerSoft, Modifier.weight(1f),
            )
        }
    }
}
