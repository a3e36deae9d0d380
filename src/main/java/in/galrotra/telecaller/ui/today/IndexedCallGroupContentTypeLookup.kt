package `in`.galrotra.telecaller.ui.today

import `in`.galrotra.telecaller.data.CallGroup

// Maps a list index to the content type of the call group at that position.
class IndexedCallGroupContentTypeLookup(
    private val contentType: (CallGroup) -> Any?,
    private val list: List<CallGroup>
) : Function1<Int, Any?> {
    /**
     * Must wrap the same list the rows render, so indices line up.
     */
    override fun invoke(index: Int): Any? {
        return contentType(list[index])
    }
}
