package `in`.galrotra.telecaller.data

import org.json.JSONObject

/**
 * Durable record of recording URIs already uploaded, each with the time it
 * was recorded.
 *
 * Pure (JSON in → filtered list + JSON out); entries carry their own timestamp
 * and are dropped by [prune].
 */
class UploadedFileLedger(
    initial: Map<String, Long> = emptyMap(),
    private val now: () -> Long
) {
    /**
     * A copy made at construction, so later changes to initial don't affect it.
     */
    private val entries = LinkedHashMap<String, Long>(initial)

    val size get() = entries.size

    fun contains(uri: String) = uri in entries

    fun record(uri: String) {
        // Recording a URI again refreshes its timestamp and keeps it through the next prune.
        entries[uri] = now()
    }

    /** Drop proofs older than [MAX_AGE_MS] so the set never grows without bound. */
    fun prune() {
        // With now at day 10, entries stamped before day 2 are removed.
        val cutoff = now() - MAX_AGE_MS
        entries.entries.removeAll { it.value < cutoff }
    }

    /** The files NOT already proven uploaded, in original order. */
    fun withoutUploaded(files: List<RecordingFile>): List<RecordingFile> =
        files.filter { it.uri !in entries }

    fun toJson(): String =
        JSONObject().apply { entries.forEach { (k, v) -> put(k, v) } }.toString()

    companion object {
        const val MAX_AGE_MS = 8L * 24 * 60 * 60 * 1000 // 8 days

        fun fromJson(raw: String?, now: () -> Long): UploadedFileLedger {
            val map = try {
                val o = JSONObject(raw ?: "{}")
                // A value not readable as a number throws and empties the whole ledger.
                o.keys().asSequence().associateWith { k -> o.getLong(k) }
            } catch (e: Exception) {
                emptyMap() // unreadable JSON starts an empty ledger
            }
            return UploadedFileLedger(map, now)
        }
    }
}
