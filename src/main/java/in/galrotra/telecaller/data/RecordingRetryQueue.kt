package `in`.galrotra.telecaller.data

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.min

/**
 * Which calls still owe a recording upload. Deferred calls are re-probed on a schedule
 * measured from call end, up to [MAX_ATTEMPTS] times and for at most [MAX_AGE_MS].
 */
class RecordingRetryQueue(
    initial: List<PendingCall> = emptyList(),
    private val now: () -> Long,
) {
    /**
     * If serverIds repeat, the last entry wins.
     */
    private val entries = initial.associateBy { it.serverId }.toMutableMap()

    val size: Int get() = entries.size
    val isEmpty: Boolean get() = entries.isEmpty()
    operator fun contains(serverId: String) = entries.containsKey(serverId)
    fun snapshot(): List<PendingCall> = entries.values.toList()

    companion object {
        /** Calls first seen longer ago than this are dropped by [expire]. */
        const val MAX_AGE_MS = 24 * 60 * 60 * 1000L

        /** Number of attempts after which [retryable] drops the call. */
        const val MAX_ATTEMPTS = 5

        /** Probe offsets after call end, indexed by attempts (the last one repeats). */
        val SCHEDULE_MS = longArrayOf(45_000L, 3 * 60_000L, 30 * 60_000L, 120 * 60_000L, 360 * 60_000L)

        /** Minimum time between two probes of the same call. */
        const val MIN_GAP_MS = 60_000L

        fun fromJson(raw: String?, now: () -> Long): RecordingRetryQueue {
            // A single bad entry, such as one missing a required key, discards the whole list, not
            // just that entry.
            val entries = try {
                // A null raw value reads as an empty queue.
                val array = JSONArray(raw ?: "[]")
                (0 until array.length()).map { i ->
                    val o = array.getJSONObject(i)
                    PendingCall(
                        o.getString("serverId"), o.getString("phoneRaw"),
                        o.getLong("occurredAtMillis"), o.getInt("durationSec"),
                        o.getLong("firstSeenMillis"), o.getInt("attempts"),
                        // Entries without this field carry no anchor.
                        o.optLong("lastAttemptMillis", 0),
                    )
                }
            } catch (_: Exception) {
                emptyList() // a corrupt file shouldn't block ALL matching
            }
            return RecordingRetryQueue(entries, now)
        }
    }

    fun dueAt(e: PendingCall): Long {
        // Example: for a call ending at T, attempts 0 gives T+45s and attempts 1 gives T+3min. Any
        // count of 4 or more uses the last offset, T+6h.
        val base = e.occurredAtMillis + e.durationSec * 1000L + SCHEDULE_MS[min(e.attempts, SCHEDULE_MS.lastIndex)]
        // Never probe again sooner than MIN_GAP_MS after the last attempt.
        return if (e.lastAttemptMillis > 0) maxOf(base, e.lastAttemptMillis + MIN_GAP_MS) else base
    }

    /**
     * An unknown serverId is never due.
     */
    fun isDue(serverId: String): Boolean = entries[serverId]?.let { now() >= dueAt(it) } ?: false
    fun hasDue(): Boolean = entries.keys.any { isDue(it) }
    fun nextDueAt(): Long? = entries.values.minOfOrNull(::dueAt)

    fun touch(serverId: String) {
        // Does not count an attempt; it only pushes the next probe to at least MIN_GAP_MS out. An
        // unknown serverId is a no-op.
        entries[serverId]?.let { entries[serverId] = it.copy(lastAttemptMillis = now()) }
    }

    /** Drops expired calls and returns their serverIds. */
    fun expire(): List<String> {
        val horizon = now() - MAX_AGE_MS
        // Age runs from firstSeenMillis, when the call was queued, not from when the call
        // happened.
        val expired = entries.values.filter { it.firstSeenMillis < horizon }.map { it.serverId }
        expired.forEach(entries::remove)
        return expired
    }

    /** Fold into one bulk probe: fresh candidates plus whatever previous runs left behind. */
    fun merge(fresh: List<CallToMatch>): List<CallToMatch> {
        fresh.forEach(::defer)
        // Returns every queued call, the fresh ones included. A fresh call that is already queued
        // keeps its existing entry.
        return entries.values.map { it.toCall() }
    }

    /** Books a call for re-probing, unless it is already queued. */
    fun defer(call: CallToMatch) {
        if (call.serverId in entries) return
        entries[call.serverId] = PendingCall(
            call.serverId, call.phoneRaw, call.occurredAtMillis, call.durationSec,
            firstSeenMillis = now(), attempts = 0, lastAttemptMillis = 0,
        )
    }

    fun resolve(serverId: String) { entries.remove(serverId) }

    /** A probe came up empty. Records the attempt and returns true while attempts remain;
     *  otherwise drops the call and returns false. */
    fun retryable(call: CallToMatch): Boolean {
        val prev = entries[call.serverId]
        val attempts = (prev?.attempts ?: 0) + 1
        // The count includes this attempt. After one to four empty probes the call is kept with
        // attempts 1 to 4; the fifth empty probe drops it.
        if (attempts >= MAX_ATTEMPTS) {
            entries.remove(call.serverId)
            return false
        }
        entries[call.serverId] = PendingCall(
            call.serverId, call.phoneRaw, call.occurredAtMillis, call.durationSec,
            firstSeenMillis = prev?.firstSeenMillis ?: now(), attempts = attempts,
            lastAttemptMillis = now(),
        )
        return true
    }

    fun toJson(): String = JSONArray().apply {
        // These keys must match the ones fromJson reads.
        entries.values.forEach { e ->
            put(
                JSONObject()
                    .put("serverId", e.serverId)
                    .put("phoneRaw", e.phoneRaw)
                    .put("occurredAtMillis", e.occurredAtMillis)
                    .put("durationSec", e.durationSec)
                    .put("firstSeenMillis", e.firstSeenMillis)
                    .put("attempts", e.attempts)
                    .put("lastAttemptMillis", e.lastAttemptMillis),
            )
        }
    }.toString()
}
