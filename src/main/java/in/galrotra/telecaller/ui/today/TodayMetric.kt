/*
 * Holds one labelled value as text, with optional target and progress.
 */
package `in`.galrotra.telecaller.ui.today

data class TodayMetric(
    val label: String,
    val value: String,
    val target: Int?,
    val progress: Float?,
)
