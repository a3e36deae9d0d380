package `in`.galrotra.telecaller.data

/**
 * Is this recording folder call-dedicated, as opposed to chat media?
 *
 * Any path naming a chat app is rejected; otherwise the path must contain "call" or
 * "phonerecord".
 */
object RecordingPath {
    /** Substrings that identify general-media / chat apps whose audio is NOT a call recording. */
    private val CHAT_APPS = listOf(
        "whatsapp", "telegram", "signal", "instagram", "facebook",
        "messenger", "snapchat", "hike",
    )

    fun isCallRecordingFolder(path: String?): Boolean {
        if (path == null) return false // no path to judge
        // Backslashes become slashes so that separators in either style are judged the same.
        val p = path.lowercase().replace('\\', '/')
        // Chat apps are checked first, so a path containing both a chat app name and "call" is
        // rejected.
        if (CHAT_APPS.any { p.contains(it) }) return false
        return p.contains("call") || p.contains("phonerecord")
    }
}
