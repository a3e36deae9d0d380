/*
 * Gathers into one immutable value the permission and unauthorized flags, metric rows, call
 * groups, call breakdown, due and upcoming follow-up lists, lead counts and stats for the chosen
 * period.
 */
package `in`.galrotra.telecaller.ui.today

import `in`.galrotra.telecaller.data.CallGroup
import `in`.galrotra.telecaller.data.CallStats
import `in`.galrotra.telecaller.data.StatsPeriod
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.components.CallBreakdown

/**
 * Every field has a default, so TodayUiState() is a valid empty state: no permission, empty lists,
 * zero counts, null stats and breakdown, and period TODAY. All fields are val, so a changed state
 * is a new instance made with copy().
 */
data class TodayUiState(
    val hasPermission: Boolean = false,
    val metrics: List<TodayMetric> = emptyList(),
    val secondaryLine: String? = null,
    val groups: List<CallGroup> = emptyList(),
    val overlayStale: Boolean = false,
    val unauthorized: Boolean = false,
    val callBreakdown: CallBreakdown? = null,
    val followUpsDueToday: Int = 0,
    val activeLeadsCount: Int = 0,
    /** Active leads whose follow-up is due by the end of today (FollowUps.due). */
    val dueFollowUps: List<TelecallerLead> = emptyList(),
    /** Active leads whose follow-up is after today (FollowUps.upcoming). */
    val upcomingFollowUps: List<TelecallerLead> = emptyList(),
    val statsPeriod: StatsPeriod = StatsPeriod.TODAY,
    val stats: CallStats? = null,
    val totalLeadsCount: Int = 0,
    val conversionsCount: Int = 0,
    val progressFailed: Boolean = false,
)
