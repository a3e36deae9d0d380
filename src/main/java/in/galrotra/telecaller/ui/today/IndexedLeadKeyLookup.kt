package `in`.galrotra.telecaller.ui.today

import `in`.galrotra.telecaller.data.TelecallerLead

// Maps a list index to the key of the lead at that position.
class IndexedLeadKeyLookup(
    private val key: (TelecallerLead) -> Any?,
    private val list: List<TelecallerLead>
) : Function1<Int, Any?> {
    /**
     * index must lie within list bounds, otherwise list access throws.
     */
    override fun invoke(index: Int): Any? {
        return key(list[index])
    }
}
