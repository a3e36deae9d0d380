/*
 * Holds a call awaiting matching plus retry bookkeeping; toCall keeps only the fields CallToMatch
 * takes, dropping first-seen and attempt data.
 */
package `in`.galrotra.telecaller.data

data class PendingCall(
    val serverId: String,
    val phoneRaw: String,
    val occurredAtMillis: Long,
    val durationSec: Int,
    val firstSeenMillis: Long,
    val attempts: Int,
    val lastAttemptMillis: Long = 0L,
) {
    fun toCall(): CallToMatch =
        CallToMatch(
            serverId = serverId,
            phoneRaw = phoneRaw,
            occurredAtMillis = occurredAtMillis,
            durationSec = durationSec,
        )
}
