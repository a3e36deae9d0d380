/*
 * Options for filtering the unique-leads list by connection outcome.
 */
package `in`.galrotra.telecaller.ui.unique

internal enum class UniqueFilter(val label: String) {
    ALL("All"),
    CONNECTED("Connected"),
    NOT_CONNECTED("Not Connected"),
}
