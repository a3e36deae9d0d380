package `in`.galrotra.telecaller.ui.leads

/**
 * Maps any item, of any type, to null.
 */
internal object SearchResultStudentContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
