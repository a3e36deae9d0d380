package `in`.galrotra.telecaller.data

/** One student returned by a student search. */
data class StudentResult(
    val id: String,
    val name: String,
    val parentName: String?,
    val phone: String?,
    val parentPhone: String?,
    val courseName: String?,
    val batchName: String?,
    val active: Boolean,
)
