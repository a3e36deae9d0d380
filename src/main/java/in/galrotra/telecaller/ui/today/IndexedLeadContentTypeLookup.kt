package `in`.galrotra.telecaller.ui.today

import `in`.galrotra.telecaller.data.TelecallerLead

// Maps a list index to the content type of the lead at that position.
class IndexedLeadContentTypeLookup(
    private val contentType: (TelecallerLead) -> Any?,
    private val list: List<TelecallerLead>
) : Function1<Int, Any?> {
    /**
     * Must wrap the same list the rows render, so indices line up.
     */
    override fun invoke(index: Int): Any? {
        return contentType(list[index])
    }
}
