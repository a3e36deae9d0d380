package `in`.galrotra.telecaller

/**
 * One entry of the device call log. [direction] is "outgoing", "incoming", "missed" or "unknown".
 */
data class CallRecord(
    val deviceCallLogId: String,
    val phoneRaw: String,
    val occurredAtMillis: Long,
    val durationSec: Int,
    val direction: String,
)
