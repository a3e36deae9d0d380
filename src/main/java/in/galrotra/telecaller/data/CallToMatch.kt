package `in`.galrotra.telecaller.data

/**
 * A call to be matched: its server id, the raw phone number, when it occurred,
 * and its duration.
 */
data class CallToMatch(
    val serverId: String,
    val phoneRaw: String,
    val occurredAtMillis: Long,
    val durationSec: Int,
)
