/*
 * Filter settings for the call list: direction, connected-only, free-text search.
 */
package `in`.galrotra.telecaller.data

data class CallFilter(
    val direction: String? = null,   // null = all
    val connectedOnly: Boolean = false,  // durationSec > 0
    val query: String = "",          // free-text
)
