package `in`.galrotra.telecaller.ui

import java.util.Calendar

/** Greeting for the current hour of day. */
fun greeting(): String {
    // Uses the device's default time zone. The greeting is morning for hours 0–11, afternoon for
    // 12–16, evening for 17–20 and night for 21–23.
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return when {
        hour < 12 -> "Good Morning"
        hour < 17 -> "Good Afternoon"
        hour < 21 -> "Good Evening"
        else -> "Good Night"
    }
}
