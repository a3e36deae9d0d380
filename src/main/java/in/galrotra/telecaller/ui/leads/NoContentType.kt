/*
 * A content-type function that returns null for any item.
 */
package `in`.galrotra.telecaller.ui.leads

internal object NoContentType : Function1<Any?, Any?> {
    /**
     * Every item gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
