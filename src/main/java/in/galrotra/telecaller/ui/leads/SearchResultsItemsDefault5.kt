package `in`.galrotra.telecaller.ui.leads

/**
 * Maps any item, of any type, to null.
 */
internal object SearchResultsItemsDefault5 : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?) = null
}
