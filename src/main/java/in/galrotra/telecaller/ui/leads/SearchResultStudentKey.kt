/*
 * Keys student search hits as "student-" plus the student id, so these keys never match a lead
 * key.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.StudentResult

internal object SearchResultStudentKey : Function1<StudentResult, String> {
    override fun invoke(student: StudentResult) = "student-" + student.id
}
