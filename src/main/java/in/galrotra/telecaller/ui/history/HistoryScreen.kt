/*
 * Shows the call history list driven by the view model's state flow. The list has a title, a week
 * bar chart and a filter bar, and both send their choices back through selectDay and setFilter.
 * Below them come an optional stale-data banner, an empty-state message and one expandable row per
 * call group. Each new state emission recomposes the list. Which groups are open is held here in
 * the composable, not in the view model.
 */
package `in`.galrotra.telecaller.ui.history

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import `in`.galrotra.telecaller.ui.components.CallGroupRow
import `in`.galrotra.telecaller.ui.components.FilterBar
import `in`.galrotra.telecaller.ui.components.WeekBarChart
import `in`.galrotra.telecaller.ui.theme.accentSoft
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textPrimary

@Composable
fun HistoryScreen(
    vm: HistoryViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED and
    // resumes when it returns.
    val state by vm.state.collectAsStateWithLifecycle()
    // Open or closed state is keyed by phoneNormalized and survives recomposition but not leaving
    // composition. Entries for groups that drop out of the list are kept, so such a group reopens
    // as it was if it returns.
    val expanded = remember { mutableStateMapOf<String, Boolean>() }
    // Nothing else loads this screen, so it reads the week once when it is first shown.
    LaunchedEffect(vm) { vm.refresh() }

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
    ) {
        item { Text("Call history", style = MaterialTheme.typography.titleLarge) }
        item {
            WeekBarChart(state.days, state.counts, state.selectedDay, vm::selectDay)
        }
        item { FilterBar(state.filter, vm::setFilter) }

        if (state.overlayStale) {
            item { StaleOverlayBanner() }
        }

        // With permission, an empty list means the filters exclude every call. Without permission,
        // the message asks for access instead.
        if (state.groups.isEmpty()) {
            item {
                val msg = if (state.hasPermission) {
                    "No calls match these filters."
                } else {
                    "Allow Phone and Call logs to see your history here."
                }
                Text(
                    text = msg,
                    color = textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(vertical = 24.dp),
                )
            }
        }

        // LazyColumn keys must be unique among items, so each group needs a distinct
        // phoneNormalized.
        items(state.groups, key = { it.phoneNormalized }) { group ->
            CallGroupRow(
                group = group,
                expanded = expanded[group.phoneNormalized] == true,
                onToggle = {
                    expanded[group.phoneNormalized] = !(expanded[group.phoneNormalized] == true)
                },
            )
        }
        // Trailing space keeps the last row clear of the bottom edge.
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/** Shown while the lead names of the calls could not be fetched from the office. */
@Composable
private fun StaleOverlayBanner() {
    // Modifier order matters here. The outer padding spaces the banner, clip and background fill
    // the rounded shape, and the inner padding insets the text.
    Text(
        text = "Could not reach the office — lead names may be missing or out of date.",
        color = textPrimary,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(accentSoft)
            .padding(12.dp),
    )
}
