package `in`.galrotra.telecaller.data

/** One purchase-timeline choice: [value] is stored on the lead, [label] is shown. */
data class TimelineChoice(val value: String, val label: String)
