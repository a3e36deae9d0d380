package `in`.galrotra.telecaller.data

/**
 * Filters leads by the query. Matches the query case-insensitively against the name,
 * and — when the query contains at least three digits — against the digits of the phone number,
 * so "98765" finds leads whose phone contains that sequence.
 */
fun List<TelecallerLead>.matching(query: String): List<TelecallerLead> {
    val q = query.trim()
    if (q.isEmpty()) return this
    val digits = q.filter { it.isDigit() }
    return filter { lead ->
        if (lead.name.contains(q, ignoreCase = true)) return@filter true
        // With fewer than three digits only the name can match. Non-digits are dropped on both
        // sides, so "98 765" matches phone "+91 98765 43210".
        if (digits.length >= 3) {
            val phoneDigits = lead.phone?.filter { it.isDigit() } ?: return@filter false
            phoneDigits.contains(digits)
        } else {
            false
        }
    }
}

/** Minimum query length for a student search. */
const val MIN_SEARCH_LENGTH = 2
