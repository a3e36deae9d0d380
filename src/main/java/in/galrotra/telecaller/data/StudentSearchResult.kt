/*
 * Outcome of a student search: an allowed flag with students, a failure, or unauthorized.
 */
package `in`.galrotra.telecaller.data

sealed interface StudentSearchResult {
    data class Ok(val allowed: Boolean, val students: List<StudentResult>) : StudentSearchResult
    object Failed : StudentSearchResult
    object Unauthorized : StudentSearchResult
}
