/*
 * Emits the Today screen's rows into a LazyListScope, in a fixed top-to-bottom order: header,
 * optional banner, office card, call figures, due leads, activity, then footer. The instance is
 * itself the list-building function, so it is passed wherever a `LazyListScope.() -> Unit` style
 * block is expected. Which sections appear is decided from `state.value` at the moment `invoke`
 * runs. Activity cards share `showFullActivity` and `expanded`, and the cards themselves change
 * that state.
 */
package `in`.galrotra.telecaller.ui.today

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import `in`.galrotra.telecaller.data.OfficeView

private class TodayScreenContent(
    private val permissionsGranted: Boolean,
    private val syncStale: Boolean,
    private val quote: String,
    private val context: Context,
    private val dateLabel: String,
    private val onOpenStatus: () -> Unit,
    private val office: OfficeView?,
    private val lastSync: String,
    private val syncing: Boolean,
    private val syncMessage: String,
    private val onSyncNow: () -> Unit,
    private val callsMade: String,
    private val state: State<TodayUiState>,
    private val talkTimeMin: String,
    private val vm: TodayViewModel,
    private val uniqueLeads: String,
    private val avgDurationSec: String,
    private val onNavigateToLeads: () -> Unit,
    private val showFullActivity: MutableState<Boolean>,
    private val expanded: SnapshotStateMap<String, Boolean>,
) : Function1<LazyListScope, Unit> {
    /**
     * Each `item`/`items` call adds rows in call order, so reordering these calls reorders the
     * screen.
     */
    override fun invoke(scope: LazyListScope): Unit = with(scope) {
        item { TodayHeaderContent(quote, context, dateLabel) }

        // Permission banner — only render when something is wrong.
        if (!permissionsGranted || syncStale) {
            // The banner shows when either condition is true, but it only receives
            // `permissionsGranted`, not `syncStale`.
            item { PermissionBannerContent(permissionsGranted, onOpenStatus) }
        }

        item {
            OfficeCardContent(office, lastSync, syncing, syncMessage, onSyncNow)
        }

        // Calls made today.
        item {
            CallsMadeContent(callsMade, state, talkTimeMin)
        }

        // Live stats strip.
        state.value.stats?.let { s ->
            item { StatsContent(s, state, vm) }
        }

        // Incoming vs outgoing breakdown.
        state.value.callBreakdown?.let { cb ->
            item { CallBreakdownContent(cb) }
        }

        item {
            KpiRowContent(uniqueLeads, avgDurationSec, state)
        }

        item {
            ViewAllLeadsContent(onNavigateToLeads)
        }

        // Leads due today, or a placeholder when there are none.
        if (state.value.dueTodayLeads.isEmpty()) {
            item { EmptyDueLeadsContent() }
        } else {
            // Rows are keyed by lead id so Compose keeps each row's state when the list changes;
            // Compose rejects duplicate keys within one list.
            items(
                items = state.value.dueTodayLeads,
                key = { it.id },
            ) { lead ->
                DueLeadRowContent(lead)
            }
        }

        item { ActivityHeaderContent(showFullActivity) }

        if (state.value.groups.isEmpty()) {
            item { EmptyActivityContent() }
        } else if (!showFullActivity.value) {
            // Collapsed: only the group with the most recent call.
            val latest = state.value.groups.maxByOrNull { it.lastOccurredAtMillis }
            if (latest != null) {
                item { CallGroupCardContent(latest, showFullActivity) }
            }
        } else {
            // Expanded: every group, each one toggleable.
            items(
                items = state.value.groups,
                key = { it.key },
            ) { g ->
                val isOpen = expanded[g.key] == true
                CallGroupCard(
                    group = g,
                    expanded = isOpen,
                    onToggle = { expanded[g.key] = !isOpen },
                )
            }
        }

        // These closing rows are added whatever the state holds.
        item { SectionDividerContent() }
        item { FooterContent(onOpenStatus) }
        item { BottomSpacerContent() }
    }
}
