package `in`.galrotra.telecaller.ui.today

import `in`.galrotra.telecaller.data.CallGroup

// Maps a list index to the key of the call group at that position.
class IndexedCallGroupKeyLookup(
    private val key: (CallGroup) -> Any?,
    private val list: List<CallGroup>
) : Function1<Int, Any?> {
    /**
     * index must lie within list bounds, otherwise list access throws.
     */
    override fun invoke(index: Int): Any? {
        return key(list[index])
    }
}
