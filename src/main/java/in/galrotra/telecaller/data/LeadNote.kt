package `in`.galrotra.telecaller.data

/** A timestamped, attributed note on a lead. */
data class LeadNote(
    val id: String,
    val content: String,
    val createdAtMillis: Long?,
    val createdByName: String?,
)
