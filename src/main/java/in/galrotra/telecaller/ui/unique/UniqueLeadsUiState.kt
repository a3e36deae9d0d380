package `in`.galrotra.telecaller.ui.unique

import `in`.galrotra.telecaller.data.LeadOptions
import `in`.galrotra.telecaller.data.UnknownCall

/**
 * Defaults to loading, so the screen shows progress until the first fetch finishes.
 */
data class UniqueLeadsUiState(
    val loading: Boolean = true,
    val calls: List<UnknownCall> = emptyList(),
    val error: String? = null,
    /** Phone currently being added. */
    val busyPhone: String? = null,
    /** Phone that was just added — shown as confirmation then cleared. */
    val addedPhone: String? = null,
    val options: LeadOptions? = null,
    /** The last page fetched was full, so "Load more" may bring another. */
    val callsHasMore: Boolean = false,
)
