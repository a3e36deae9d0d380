/*
 * Enumerates two sort orders, each carrying a human-readable label string.
 */
package `in`.galrotra.telecaller.ui.unique

enum class UniqueSort(val label: String) {
    RECENT("Most recent"),
    MOST_CALLS("Most calls"),
}
