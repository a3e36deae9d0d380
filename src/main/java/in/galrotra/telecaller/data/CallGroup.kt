package `in`.galrotra.telecaller.data

data class CallGroup(
    val phoneNormalized: String,
    val displayName: String,        // lead name, else raw phone
    val subtitle: String?,          // raw phone if a name is shown, else null
    val calls: List<CallItem>,      // recency desc
    val totalTalkTimeSec: Int,      // connected-only
) {
    val callCount: Int get() = calls.size
    /**
     * Reads the first call, so calls must stay newest-first; empty gives 0.
     */
    val lastOccurredAtMillis: Long get() = calls.firstOrNull()?.record?.occurredAtMillis ?: 0L
}
