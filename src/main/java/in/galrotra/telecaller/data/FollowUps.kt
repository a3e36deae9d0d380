package `in`.galrotra.telecaller.data

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Buckets a telecaller's leads around "now" so it's obvious which ones
 * need attention: overdue or due today ([due]), and what's coming up
 * ([upcoming]). Leads without a follow-up are excluded from both.
 *
 * Both lists are derived at the same boundary instant, so a follow-up
 * exactly on that boundary can't appear in one list and not the other.
 */
object FollowUps {

    /**
     * Overdue + due-today: active leads whose follow-up is before [endOfTodayMillis].
     * Soonest-first so the most stale lead sits at the top.
     */
    fun due(leads: List<TelecallerLead>, endOfTodayMillis: Long): List<TelecallerLead> =
        leads.filter { it.isActive && (it.nextFollowUpAtMillis ?: return@filter false) < endOfTodayMillis }
            .sortedBy { it.nextFollowUpAtMillis }

    /**
     * Upcoming: active leads with a follow-up at or after [endOfTodayMillis].
     * Soonest-first so "what's next" reads top to bottom.
     */
    fun upcoming(leads: List<TelecallerLead>, endOfTodayMillis: Long): List<TelecallerLead> =
        leads.filter { it.isActive && (it.nextFollowUpAtMillis ?: return@filter false) >= endOfTodayMillis }
            .sortedBy { it.nextFollowUpAtMillis }

    /** Leads split into overdue, due today and upcoming. */
    data class Grouped(
        val overdue: List<TelecallerLead>,
        val today: List<TelecallerLead>,
        val upcoming: List<TelecallerLead>,
    )

    /**
     * The single derivation point for "what's due", overdue/today split, and
     * upcoming, so all three sections are bucketed from the SAME [endOfTodayMillis]
     * boundary. Callers must pass midnight of the SAME `today` for both bounds:
     * `startOfTodayMillis` = that date at 00:00 (the overdue/today split) and
     * `endOfTodayMillis` = the NEXT date at 00:00 (the due/upcoming split). That
     * keeps the overdue/today split inside `due`, and makes `due` and `upcoming`
     * partition every active lead with a follow-up — nothing dropped.
     */
    fun group(leads: List<TelecallerLead>, startOfTodayMillis: Long, endOfTodayMillis: Long): Grouped {
        /**
         * due() already drops leads without a follow-up, so the 0L fallback is never used.
         * partition keeps order, so overdue and today both stay soonest-first.
         */
        val (overdue, today) = due(leads, endOfTodayMillis).partition {
            (it.nextFollowUpAtMillis ?: 0L) < startOfTodayMillis
        }
        /**
         * Upcoming is filtered from the full list against the same boundary, so no lead lands in
         * both due and upcoming.
         */
        return Grouped(overdue, today, upcoming(leads, endOfTodayMillis))
    }

    /**
     * Human label for a follow-up: relative to now when close ("Today, 2:00 PM",
     * "Tomorrow, 10:30 AM"), and explicit otherwise ("Mon 12 May, 4:00 PM";
     * year shown when it's not this year). Timezone and locale are injectable.
     */
    fun whenLabel(
        atMillis: Long,
        nowMillis: Long,
        zone: ZoneId = ZoneId.systemDefault(),
        locale: Locale = Locale.getDefault(),
    ): String {
        val at = Instant.ofEpochMilli(atMillis).atZone(zone)
        // Both instants go through the same zone, so the day offset below compares calendar dates
        // there.
        val today = Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate()
        val date = at.toLocalDate()
        // The locale decides the AM/PM marker text.
        val time = at.format(DateTimeFormatter.ofPattern("h:mm a", locale))
        // Counts calendar days, not 24-hour spans: 23:50 now and 00:10 next morning gives 1, so
        // "Tomorrow". Past dates give negative values.
        val day = when (ChronoUnit.DAYS.between(today, date)) {
            0L -> "Today"
            1L -> "Tomorrow"
            -1L -> "Yesterday"
            else -> {
                // Weekday is shown only within the current year. Other years show the year
                // instead.
                val pattern = if (at.year == today.year) "EEE d MMM" else "d MMM yyyy"
                at.format(DateTimeFormatter.ofPattern(pattern, locale))
            }
        }
        return "$day, $time"
    }
}
