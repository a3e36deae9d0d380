package `in`.galrotra.telecaller.data

/**
 * One number from the unknown-numbers view, with its aggregated call stats.
 */
data class UnknownCall(
    val phone: String,
    val phoneRaw: String,
    val callCount: Int,
    val connectedCount: Int,
    val totalDurationSec: Int,
    val lastCalledAt: String
) {
    /**
     * True when at least one call to this number connected.
     */
    val everConnected: Boolean get() = connectedCount > 0

    /** List key: the normalised phone, one row per number. */
    val key: String get() = phone
}
