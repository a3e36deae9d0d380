/*
 * Drives a screen of calls from unknown numbers: it fetches them page by page through LeadsApi,
 * lets the user turn one into a CRM lead, and publishes everything as one immutable UiState
 * through a StateFlow. load restarts at page 1 and also fetches lead options, while loadMoreCalls
 * appends later pages. Network calls run on Dispatchers.IO, and each result is copied into the
 * state on the view model scope.
 */
package `in`.galrotra.telecaller.ui.unique

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import `in`.galrotra.telecaller.data.InterestPick
import `in`.galrotra.telecaller.data.LeadsApi
import `in`.galrotra.telecaller.data.UnknownCall

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UniqueLeadsViewModel(app: Application) : AndroidViewModel(app) {
    private val _state = MutableStateFlow(UniqueLeadsUiState())
    val state: StateFlow<UniqueLeadsUiState> = _state.asStateFlow()

    fun load() {
        _state.value = _state.value.copy(loading = true, error = null)
        loadOptions()
        viewModelScope.launch {
            val rows = withContext(Dispatchers.IO) {
                LeadsApi.getUnknownCalls(getApplication())
            }
            if (rows == null) {
                _state.value = _state.value.copy(loading = false, error = "Could not load. Pull to retry.")
            } else {
                // Resets the counter so the next loadMoreCalls asks for page 2; a page that comes
                // back exactly full keeps Load more on, even if nothing remains.
                page = 1
                _state.value = _state.value.copy(
                    loading = false, calls = rows, error = null,
                    callsHasMore = rows.size >= LeadsApi.UNKNOWN_CALLS_PAGE_SIZE,
                )
            }
        }
    }

    /** Last page of unknown calls fetched (pages start at 1). */
    private var page = 1

    /** Fetches the next page and appends its numbers that are not listed yet. */
    fun loadMoreCalls() {
        // The loading flag doubles as a lock: while a fetch is in flight, or after a short last
        // page, requests are ignored.
        if (_state.value.loading || !_state.value.callsHasMore) return
        _state.value = _state.value.copy(loading = true, error = null)
        // Page only advances on success, so a failed fetch retries the same page number.
        val next = page + 1
        viewModelScope.launch {
            val rows = withContext(Dispatchers.IO) {
                LeadsApi.getUnknownCalls(getApplication(), next)
            }
            if (rows == null) {
                _state.value = _state.value.copy(loading = false, error = "Could not load more. Try again.")
            } else {
                page = next
                val shown = _state.value.calls
                // known.add returns false for a phone already present, so shown {A,B} plus rows
                // [B,C,C] appends only C.
                val known = shown.mapTo(HashSet()) { it.phone }
                _state.value = _state.value.copy(
                    loading = false, calls = shown + rows.filter { known.add(it.phone) }, error = null,
                    callsHasMore = rows.size >= LeadsApi.UNKNOWN_CALLS_PAGE_SIZE,
                )
            }
        }
    }

    private fun loadOptions() {
        viewModelScope.launch {
            // A null result keeps any earlier options and sets no error.
            withContext(Dispatchers.IO) { LeadsApi.fetchLeadOptions(getApplication()) }?.let { opts ->
                _state.value = _state.value.copy(options = opts)
            }
        }
    }

    fun addToCrm(call: UnknownCall, name: String, courseInterest: String = "", timeline: String = "", budget: String = "", pick: InterestPick = InterestPick()) {
        val clean = name.trim()
        // A blank or whitespace-only name is dropped with no request and no state change.
        if (clean.isEmpty()) return
        // busyPhone marks the row in progress; addedPhone is cleared so an old confirmation does
        // not linger.
        _state.value = _state.value.copy(busyPhone = call.phone, addedPhone = null, error = null)
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                LeadsApi.createLeadFromCall(getApplication(), call.phone, clean, courseInterest, timeline, budget, pick = pick)
            }
            if (ok) {
                // On success every row with that phone leaves the list, since the lead now exists.
                _state.value = _state.value.copy(
                    busyPhone = null,
                    addedPhone = call.phone,
                    calls = _state.value.calls.filterNot { it.phone == call.phone },
                )
            } else {
                _state.value = _state.value.copy(busyPhone = null, error = "Could not add ${call.phoneRaw}. Try again.")
            }
        }
    }

    /** Clear the "added" confirmation after it has been shown. */
    fun clearAdded() {
        _state.value = _state.value.copy(addedPhone = null)
    }
}
