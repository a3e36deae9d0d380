package `in`.galrotra.telecaller

/** A follow-up reminder that is still pending. */
data class PendingFollowUp(
    val leadId: String,
    val leadName: String,
    val title: String,
    val dueAtMillis: Long,
)
