/*
 * Renders a telecaller's home screen for the current day as one scrolling column: banners, a daily
 * quote, the date with sync status, the office sync card, four stat tiles, a call breakdown chart,
 * and two capped lists of leads. TodayScreen reads its data from vm.state, collected with
 * lifecycle awareness, and from the sync values its caller passes in. Each tile's value is found
 * by an exact metric label, so a label that matches nothing shows "–". Taps change no data here:
 * they go out through onSyncNow, onOpenStatus and onNavigateToLeads, or open the dialer. The only
 * state the screen keeps is the two list expansion flags, held with remember.
 */
package `in`.galrotra.telecaller.ui.today

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import `in`.galrotra.telecaller.data.SyncHealth
import `in`.galrotra.telecaller.ui.components.BannerState
import `in`.galrotra.telecaller.ui.components.CallBreakdown
import `in`.galrotra.telecaller.ui.components.CallBreakdownPieChart
import `in`.galrotra.telecaller.ui.components.StatusBanner
import `in`.galrotra.telecaller.ui.components.SyncCard
import `in`.galrotra.telecaller.ui.theme.accentSoft
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.orangeSoft
import `in`.galrotra.telecaller.ui.theme.secondaryICG
import `in`.galrotra.telecaller.ui.theme.surface
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textPrimary
import `in`.galrotra.telecaller.ui.theme.warmTerracotta
import `in`.galrotra.telecaller.ui.theme.warmTerracottaSoft
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * The quote is chosen by day of year modulo the list size, so it changes daily and repeats every
 * six days; adding or removing entries moves which quote lands on each day.
 */
private val DAILY_QUOTES = listOf(
    "Discipline today brings results tomorrow.",
    "Every call is a door — some open, some don't. Keep knocking.",
    "Small calls. Big conversions.",
    "Consistency beats intensity.",
    "The follow-up is where the sale actually happens.",
    "One more call could be the one.",
)

/**
 * permissionsGranted and syncStale only decide which banners appear. lastSync is shown by
 * SyncCard, and its value "Never" also hides the stale banner. syncing changes labels and disables
 * the banner's sync button.
 */
@Composable
fun TodayScreen(
    vm: TodayViewModel,
    permissionsGranted: Boolean,
    syncStale: Boolean,
    lastSync: String,
    syncing: Boolean,
    syncMessage: String?,
    onSyncNow: () -> Unit,
    onOpenStatus: () -> Unit,
    onNavigateToLeads: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Used only by the floating button to launch the dialer.
    val context = LocalContext.current
    // Recomposes on each new state, and stops collecting while the lifecycle is below STARTED.
    val state by vm.state.collectAsStateWithLifecycle()
    // Snapshot map, so writing a key recomposes the list; only the "upcoming" key is read or
    // written in this file.
    val expanded = remember { mutableStateMapOf<String, Boolean>() }
    // Set to true by the Pending Today button; nothing on this screen sets it back, and like the
    // map it is lost when the screen leaves composition.
    var showAllPending by remember { mutableStateOf(false) }
    // Read on every recomposition in the device's default zone, so the label and quote switch days
    // only when the screen next recomposes after midnight.
    val today = LocalDate.now()
    // Abbreviated weekday, unpadded day, abbreviated month and four-digit year; the weekday and
    // month names follow the default locale.
    val dateLabel = today.format(DateTimeFormatter.ofPattern("EEE, d MMM yyyy"))
    // dayOfYear runs from 1 to 366, so the index is always 0 to 5; day 45 gives 45 % 6 = 3,
    // "Consistency beats intensity."
    val quote = DAILY_QUOTES[today.dayOfYear % DAILY_QUOTES.size]

    // Call counts for reconciliation
    val callsMadeCount = state.metrics.firstOrNull { it.label == "Calls made" }?.value?.toIntOrNull()

    // Stat values
    val callsMade = state.metrics.firstOrNull { it.label == "Calls made" }?.value ?: "–"
    // A value of "42" becomes "42m"; if no metric has this label, the tile shows "–".
    val talkMin = state.metrics.firstOrNull { it.label == "Talk time (min)" }?.value?.let { "${it}m" } ?: "–"
    // Same pattern with an "s" suffix, so "37" becomes "37s".
    val avgDur = state.metrics.firstOrNull { it.label == "Avg duration (s)" }?.value?.let { "${it}s" } ?: "–"
    // Shown on the tile labelled "Leads".
    val uniqueLeads = state.metrics.firstOrNull { it.label == "People reached" }?.value ?: "–"
    // The office's targets for the same tiles, shown as "of N" under each value; none when unset.
    fun targetOf(label: String, suffix: String = "") =
        state.metrics.firstOrNull { it.label == label }?.target?.let { "of $it$suffix" }

    // Sync health
    val health = SyncHealth.compare(
        state.callBreakdown?.outbound,
        callsMadeCount,
        state.progressFailed,
    )

    // The floating button is present in every state of the screen.
    Scaffold(
        floatingActionButton = {
            FloatingActionButton(
                onClick = { context.startActivity(Intent(Intent.ACTION_DIAL)) },
                containerColor = bluePrimary,
            ) {
                // The button sends ACTION_DIAL with no number, so the dialer opens empty and no
                // call permission is used.
                Icon(Icons.Default.Phone, contentDescription = "Log Activity", tint = Color.White)
            }
        },
    ) { _ ->
        LazyColumn(
            modifier = modifier.fillMaxSize(),
        ) {
            // ── Status banners
            if (!permissionsGranted) {
                // Shown first whenever permissions are missing; tapping it goes to the status
                // screen.
                item { StatusBanner(BannerState.PERMISSION_MISSING, onOpenStatus) }
            }
            // Only the exact string "Never" suppresses it, so a phone that has never synced does
            // not see the banner even while stale.
            if (syncStale && lastSync != "Never") {
                item { SyncStaleBanner(onSyncNow = onSyncNow, syncing = syncing) }
            }

            // ── Daily Quote
            item {
                // Picked once per recomposition from the day index above.
                Text(
                    text = quote,
                    style = MaterialTheme.typography.bodyMedium,
                    color = bluePrimary,
                )
            }

            // ── Date + Sync Status
            item {
                // The weighted Spacer takes the free width, pushing the sync status chip to the
                // row's right end.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Icon(
                        Icons.Default.Schedule,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = textMuted,
                    )
                    Text(dateLabel, style = MaterialTheme.typography.labelMedium, color = textMuted)
                    Spacer(Modifier.weight(1f))
                    // Clipping before clickable keeps the press ripple inside the rounded corners.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .clickable { onOpenStatus() }
                            .padding(horizontal = 4.dp, vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // syncing is checked first: when both syncing and syncStale are true, the
                        // label reads "Syncing…".
                        Text(if (syncing) "Syncing…" else if (syncStale) "Sync overdue" else "Synced", style = MaterialTheme.typography.labelSmall, color = textMuted)
                        Icon(
                            Icons.Default.Refresh,
                            contentDescription = "Sync",
                            modifier = Modifier.size(14.dp),
                            tint = bluePrimary,
                        )
                    }
                }
            }

            // ── Office Login / Auto-connected
            item {
                // Receives the result of SyncHealth.compare over outbound calls, the parsed
                // calls-made count, and progressFailed.
                SyncCard(
                    office = health,
                    lastSync = lastSync,
                    syncing = syncing,
                    syncMessage = syncMessage,
                    onSyncNow = onSyncNow,
                )
            }

            // ── Today quick stats (4 cards)
            item {
                // Each tile has weight 1f, so the four share the row width equally whatever their
                // text length.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // With a target of 50, targetOf gives "of 50"; with no target, the card draws
                    // no third line.
                    HomeStatCard(
                        icon = Icons.Default.Phone,
                        value = callsMade,
                        label = "Calls",
                        target = targetOf("Calls made"),
                        iconColor = bluePrimary,
                        iconBg = blueSoft,
                        modifier = Modifier.weight(1f),
                    )
                    // The target gets the same "m" suffix as the value, so 120 reads "of 120m".
                    HomeStatCard(
                        icon = Icons.Default.Schedule,
                        value = talkMin,
                        label = "Talk",
                        target = targetOf("Talk time (min)", "m"),
                        iconColor = secondaryICG,
                        iconBg = orangeSoft,
                        modifier = Modifier.weight(1f),
                    )
                    HomeStatCard(
                        icon = Icons.Default.Timer,
                        value = avgDur,
                        label = "Avg",
                        target = targetOf("Avg duration (s)", "s"),
                        iconColor = bluePrimary,
                        iconBg = blueSoft,
                        modifier = Modifier.weight(1f),
                    )
                    HomeStatCard(
                        icon = Icons.Default.Person,
                        value = uniqueLeads,
                        label = "Leads",
                        target = targetOf("People reached"),
                        iconColor = warmTerracotta,
                        iconBg = warmTerracottaSoft,
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // ── Calls Overview Pie Chart
            state.callBreakdown?.let { breakdown ->
                item {
                    // Only added when a breakdown exists; otherwise the column has no chart and no
                    // placeholder.
                    CallsOverviewCard(breakdown = breakdown)
                }
            }

            // ── Pending Today
            item {
                // "View All" leads to the Leads screen whatever the list holds.
                SectionHeader(
                    title = "Pending Today",
                    onViewAll = onNavigateToLeads,
                )
            }
            // An empty list shows one placeholder card instead of rows and no expand button.
            if (state.dueFollowUps.isEmpty()) {
                item { EmptyCard(title = "All caught up", subtitle = "No pending calls right now.") }
            } else {
                // Rows keep the order of state.dueFollowUps; collapsed shows the first three.
                val items = state.dueFollowUps
                val showAll = showAllPending
                // take(3) on a list of two returns both, so short lists need no special case.
                val displayed = if (showAll) items else items.take(3)
                // Lazy list keys must be unique across the whole LazyColumn; lead ids are unique
                // within this list. The "pt_" prefix keeps these keys distinct from "fu_" keys when
                // a lead appears in both sections.
                itemsIndexed(displayed, key = { _, it -> "pt_${it.id}" }) { _, lead ->
                    TaskRow(
                        name = lead.name.ifBlank { lead.phone.orEmpty() },
                        phone = lead.phone.takeIf { lead.name.isNotBlank() },
                    )
                }
                // The button only appears while collapsed with more than three items. Five due
                // items show three rows plus "View all 5 items".
                if (items.size > 3 && !showAll) {
                    // After the tap, showAllPending is true, every item is displayed, and this
                    // button disappears because its condition fails.
                    item {
                        // Assigning the remembered state recomposes the screen with the full list.
                        TextButton(onClick = { showAllPending = true }) {
                            Text("View all ${items.size} items", color = bluePrimary)
                        }
                    }
                }
            }

            // ── Upcoming Follow-ups
            item {
                SectionHeader(
                    title = "Upcoming Follow-ups",
                    onViewAll = onNavigateToLeads,
                )
            }
            // Empty upcoming list gets its own placeholder text pointing to Leads.
            if (state.upcomingFollowUps.isEmpty()) {
                item { EmptyCard(title = "Nothing queued", subtitle = "Plan a follow-up from Leads.") }
            } else {
                // Eight upcoming leads give five rows and a "View all 8" button.
                val upcoming = state.upcomingFollowUps
                val limit = 5
                // The collapsed view keeps the first five in list order.
                val items = if (expanded["upcoming"] == true) upcoming else upcoming.take(limit)
                // The "fu_" prefix separates these keys from the Pending Today keys.
                itemsIndexed(items, key = { _, it -> "fu_${it.id}" }) { _, lead ->
                    TaskRow(
                        name = lead.name.ifBlank { lead.phone.orEmpty() },
                        phone = lead.phone.takeIf { lead.name.isNotBlank() },
                    )
                }
                // Shown only while collapsed and over the limit; with exactly five items no button
                // appears.
                if (upcoming.size > limit && expanded["upcoming"] != true) {
                    // The label omits the word "items", unlike the Pending Today button.
                    item {
                        // Writing the map entry recomposes the screen, and expanded["upcoming"]
                        // then reads true, showing every item.
                        TextButton(onClick = { expanded["upcoming"] = true }) {
                            Text("View all ${upcoming.size}", color = bluePrimary)
                        }
                    }
                }
            }
        }
    }
}

// ── Home Stat Card ──────────────────────────────────────────────────────────
// Horizontal icon-left + value/label-right.

@Composable
private fun HomeStatCard(
    icon: ImageVector,
    value: String,
    label: String,
    iconColor: Color,
    iconBg: Color,
    modifier: Modifier = Modifier,
    target: String? = null,
) {
    // Modifier order matters: clip comes before background so the fill gets rounded corners, and
    // the padding after background lies inside the fill. Each card shows an icon on the left with
    // a column of value, label and optional target.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(surface)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(iconBg),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative (null description), since the label text names the stat.
            Icon(icon, null, modifier = Modifier.size(18.dp), tint = iconColor)
        }
        Column(modifier = Modifier.padding(start = 10.dp)) {
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = textPrimary)
            Text(label, style = MaterialTheme.typography.labelSmall, color = textMuted)
            // The third line is drawn only when a target string is given.
            if (target != null) {
                Text(target, style = MaterialTheme.typography.labelSmall, color = textMuted)
            }
        }
    }
}

// ── Small Stat ──────────────────────────────────────────────────────────────

@Composable
internal fun SmallStat(
    icon: ImageVector,
    value: String,
    label: String,
    modifier: Modifier = Modifier,
) {
    // A vertical stat: icon on top, then value and label, all on the blue tint with fixed 12dp
    // corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(blueSoft)
            .padding(10.dp),
    ) {
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = bluePrimary)
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = textPrimary, modifier = Modifier.padding(top = 4.dp))
        Text(label, style = MaterialTheme.typography.labelSmall, color = textMuted)
    }
}

// ── Calls Overview Card — pie chart with classification breakdown ─────────────

@Composable
private fun CallsOverviewCard(breakdown: CallBreakdown) {
    // A titled card that gives the whole row width to the pie chart beneath it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(surface)
            .padding(16.dp),
    ) {
        Text(
            "Calls Overview",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = textPrimary,
        )
        CallBreakdownPieChart(
            breakdown = breakdown,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
        )
    }
}

// ── Section Header ─────────────────────────────────────────────────────────

@Composable
internal fun SectionHeader(
    title: String,
    onViewAll: () -> Unit,
    modifier: Modifier = Modifier,
    viewAllLabel: String = "View All",
) {
    // The title's weight 1f takes all the free width, so the action label always sits at the right
    // edge.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = textPrimary,
            modifier = Modifier.weight(1f),
        )
        // Clip before clickable rounds the ripple; the padding after clickable widens the touch
        // area around the text.
        Text(
            viewAllLabel,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            color = bluePrimary,
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .clickable(onClick = onViewAll)
                .padding(4.dp),
        )
    }
}

// ── Empty Card — blue-tinted inset ──────────────────────────────────────────

@Composable
private fun EmptyCard(title: String, subtitle: String, modifier: Modifier = Modifier) {
    // Fills the row width with a blue-tinted inset holding a bold title and a muted subtitle.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(blueSoft)
            .padding(14.dp),
    ) {
        Text(title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, color = textPrimary)
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = textMuted, modifier = Modifier.padding(top = 2.dp))
    }
}

// ── Task Row — compact card ─────────────────────────────────────────────────

@Composable
internal fun TaskRow(name: String, phone: String?, modifier: Modifier = Modifier) {
    // The callers pass the phone as name when the name is blank and then pass null for phone, so a
    // lead never shows its number twice.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(surface)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(blueSoft),
            contentAlignment = Alignment.Center,
        ) {
            // Every row uses the same schedule icon whatever the lead's state.
            Icon(Icons.Default.Schedule, null, modifier = Modifier.size(16.dp), tint = bluePrimary)
        }
        Column(modifier = Modifier.padding(start = 10.dp)) {
            Text(name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, color = textPrimary)
            // A null phone leaves a single-line row.
            if (phone != null) {
                Text(phone, style = MaterialTheme.typography.bodySmall, color = textMuted)
            }
        }
    }
}

// ── Sync Stale Banner — the office has not had this phone's calls for a while ─

@Composable
private fun SyncStaleBanner(onSyncNow: () -> Unit, syncing: Boolean, modifier: Modifier = Modifier) {
    // The first padding comes before clip and background, so it acts as an outer margin; the later
    // padding sits inside the tinted area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(accentSoft)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative; the message text carries the meaning for screen readers.
        Icon(Icons.Default.Warning, contentDescription = null, tint = textPrimary)
        Text(
            "The office has not heard from this phone recently.",
            style = MaterialTheme.typography.bodyMedium,
            color = textPrimary,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 10.dp),
        )
        // Disabled while a sync runs, so a second tap cannot start another one.
        TextButton(onClick = onSyncNow, enabled = !syncing) {
            // The label tracks syncing, so the button reads "Syncing…" while it is disabled.
            Text(if (syncing) "Syncing…" else "Sync now", color = bluePrimary)
        }
    }
}
