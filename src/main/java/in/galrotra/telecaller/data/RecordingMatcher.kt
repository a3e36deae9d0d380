package `in`.galrotra.telecaller.data

/**
 * Bulk recording matching by timestamp. Nothing is stored per call: for each call we compute
 * its end time and take the recording file whose mtime lands within a window around it.
 * Matching is 1:1 on both sides, so neither a recording nor a call is matched twice.
 */
object RecordingMatcher {
    const val TOLERANCE_MS = 120_000L // ±2 min around call end
    /** Skip a file still growing: don't claim or upload a recording whose mtime is younger than this. */
    const val SETTLE_MS = 30_000L

    /**
     * Match `calls` to `files` 1:1 and return serverId → file for the ones that qualify.
     *
     * Only calls with a positive duration are considered. A call qualifies only when it has
     * EXACTLY ONE recording candidate, and that file is a candidate for no other call.
     */
    fun matchAll(calls: List<CallToMatch>, files: List<RecordingFile>): Map<String, RecordingFile> {
        val candidatesByCall = calls
            .filter { it.durationSec > 0 }
            .associate { call -> call.serverId to files.filter { file -> fits(call, file) } }
        // Counts how many calls list each file as a candidate. If calls A and B both fit file X, X
        // counts 2 and neither call gets it.
        val fileHits = candidatesByCall.values.flatten().groupingBy { it.uri }.eachCount()
        return buildMap {
            for ((serverId, candidates) in candidatesByCall) {
                // A call with two or more candidate files is skipped rather than guessed; one with
                // none is skipped too.
                val winner = candidates.singleOrNull() ?: continue
                if (fileHits[winner.uri] == 1) put(serverId, winner)
            }
        }
    }

    private fun fits(call: CallToMatch, f: RecordingFile): Boolean {
        // Example: occurredAtMillis 1_000_000 and durationSec 65 give an end of 1_065_000, so
        // mtimes from 945_000 to 1_185_000 fit, both bounds included.
        val callEnd = call.occurredAtMillis + call.durationSec * 1000L
        if (Math.abs(f.modifiedMillis - callEnd) > TOLERANCE_MS) return false
        // Runs of 10 to 13 digits count as phone-like. Only the last 10 digits are compared, so a
        // run with extra leading digits still matches a bare 10-digit number.
        val digits = Regex("\\d+").findAll(f.name).map { it.value }
            .filter { it.length in 10..13 }.toList()
        // No phone-like number in the name: timestamp alone decides.
        if (digits.isEmpty()) return true
        return digits.any { last10(it) == last10(call.phoneRaw) }
    }

    private fun last10(s: String): String = s.filter { it.isDigit() }.takeLast(10)

    /** mtime ≥ [SETTLE_MS] old → safe to stage/upload. */
    fun isSettled(modifiedMillis: Long, nowMillis: Long): Boolean = nowMillis - modifiedMillis >= SETTLE_MS

    private val KNOWN_EXT_MIME = mapOf(
        "m4a" to "audio/mp4", "mp3" to "audio/mpeg", "wav" to "audio/wav",
        "aac" to "audio/aac", "ogg" to "audio/ogg",
    )
    private val OTHER_EXT_MIME = mapOf("amr" to "audio/amr", "3gp" to "audio/3gpp")

    /** Audio mime for a recording file — by extension first, then a given audio MIME, then a few
     *  further known extensions. Null → not an accepted audio file. */
    fun audioMime(name: String, mime: String?): String? {
        // A name with no dot gives an empty extension and falls through to the given MIME.
        val ext = name.substringAfterLast('.', "").lowercase()
        return KNOWN_EXT_MIME[ext] ?: mime?.takeIf { it.startsWith("audio/") } ?: OTHER_EXT_MIME[ext]
    }
}
