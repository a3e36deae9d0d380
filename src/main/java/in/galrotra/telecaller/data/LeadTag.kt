package `in`.galrotra.telecaller.data

/** A lead tag: id, display name and colour. */
data class LeadTag(val id: String, val name: String, val color: String)
