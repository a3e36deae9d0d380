package `in`.galrotra.telecaller.data

import `in`.galrotra.telecaller.CallRecord

/**
 * Call statistics computed from a list of call records: direction counts,
 * connected calls, total talk time and the average length of connected outgoing calls.
 */
data class CallStats(
    val total: Int,
    val made: Int,
    val received: Int,
    val missed: Int,
    val connected: Int,
    val talkSeconds: Int,
    val avgMadeSeconds: Int,
) {
    companion object {
        fun from(records: List<CallRecord>): CallStats {
            // Connected means not missed and with a positive duration, so incoming calls count
            // too.
            val connected = records.filter { it.direction != "missed" && it.durationSec > 0 }
            // The average uses only connected outgoing calls and truncates: 50s and 75s give 62.
            val made = records.filter { it.direction == "outgoing" && it.durationSec > 0 }
            return CallStats(
                total = records.size,
                made = records.count { it.direction == "outgoing" },
                received = records.count { it.direction == "incoming" },
                missed = records.count { it.direction == "missed" },
                connected = connected.size,
                talkSeconds = connected.sumOf { it.durationSec },
                avgMadeSeconds = if (made.isEmpty()) 0 else made.sumOf { it.durationSec } / made.size,
            )
        }
    }
}
