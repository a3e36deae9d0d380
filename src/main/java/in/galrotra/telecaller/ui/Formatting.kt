package `in`.galrotra.telecaller.ui

import java.util.Locale

fun formatDuration(seconds: Int): String = when {
    // Zero or negative means the call never connected. For example, 125 gives "2m 05s".
    seconds <= 0 -> "Not connected"
    seconds < 60 -> "${seconds}s"
    else -> "%dm %02ds".format(Locale.US, seconds / 60, seconds % 60)
}

/** Talk time as "1h 05m", or just "12m" under an hour. */
fun formatTalkTime(seconds: Int): String {
    val minutes = seconds / 60
    // Seconds below a whole minute are dropped, so 3900 gives "1h 05m" and 59 gives "0m".
    return if (minutes < 60) "${minutes}m" else "%dh %02dm".format(Locale.US, minutes / 60, minutes % 60)
}
