/*
 * Turns a per-lead key function into an index-based lookup over a fixed list.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.TelecallerLead

internal class ItemKeyAt(
    private val key: (TelecallerLead) -> Any,
    private val items: List<TelecallerLead>,
) : Function1<Int, Any> {
    /**
     * Keys must stay unique across items for a lazy list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
