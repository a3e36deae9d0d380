/*
 * Turns call records into per-phone groups for display, and counts calls per local calendar day.
 * build keeps records passing the direction and connected-only filters, groups them by normalized
 * phone, tags each call's sync state against a baseline, and orders groups newest first. Search
 * runs last, so it only narrows groups that are already built.
 */
package `in`.galrotra.telecaller.data

import `in`.galrotra.telecaller.CallRecord
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

object CallGrouping {
    /** Build the call groups: filter → group by normalized
     *  phone → attach overlays + pending-sync → sort by recency → search. */
    fun build(
        records: List<CallRecord>,
        overlays: Map<String, CallOverlay>,
        syncBaselineMillis: Long,
        filter: CallFilter,
    ): List<CallGroup> {
        val kept = records.filter { rec ->
            if (filter.direction != null && rec.direction != filter.direction) return@filter false
            // With connectedOnly set, zero- or negative-duration records are dropped, whatever
            // their direction.
            if (filter.connectedOnly && rec.durationSec <= 0) return@filter false
            true
        }
        val byPhone = kept.groupBy { PhoneNormalizer.normalize(it.phoneRaw) }
        val groups = byPhone.map { (norm, recs) ->
            val items = recs.sortedByDescending { it.occurredAtMillis }.map { rec ->
                val ov = overlays[rec.deviceCallLogId]
                // Calls older than the baseline get null sync state; newer ones count as synced
                // only when an overlay exists for their call log id.
                CallItem(rec, ov, if (rec.occurredAtMillis < syncBaselineMillis) null else ov != null)
            }
            // Items are newest first, so the most recent call with a lead name supplies the
            // display name.
            val name = items.firstNotNullOfOrNull { it.overlay?.leadName }
            // groupBy never yields an empty list, so first() always finds the newest call's raw
            // number.
            val raw = items.first().record.phoneRaw
            CallGroup(
                phoneNormalized = norm,
                displayName = name ?: raw,
                subtitle = if (name != null) raw else null,
                calls = items,
                totalTalkTimeSec = items.filter { it.record.direction != "missed" && it.record.durationSec > 0 }
                    .sumOf { it.record.durationSec },
            )
        }.sortedByDescending { it.lastOccurredAtMillis }

        if (filter.query.isBlank()) return groups
        // Example: query " ABC " becomes "abc" and matches display name "ABC Lead".
        val q = filter.query.trim().lowercase()
        return groups.filter { g ->
            g.displayName.lowercase().contains(q) ||
                g.phoneNormalized.lowercase().contains(q) ||
                g.calls.any { it.record.phoneRaw.lowercase().contains(q) }
        }
    }

    /** Call counts for each of [days], using dates in [zone]. */
    fun countsByDay(records: List<CallRecord>, days: List<LocalDate>, zone: ZoneId): List<Int> {
        // A call at 23:30 UTC falls on the next date in zone UTC+05:30.
        val perDay = records.groupingBy { Instant.ofEpochMilli(it.occurredAtMillis).atZone(zone).toLocalDate() }.eachCount()
        // Days with no calls are absent from the map and report 0.
        return days.map { perDay[it] ?: 0 }
    }
}
