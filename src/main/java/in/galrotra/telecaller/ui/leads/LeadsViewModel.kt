/*
 * Holds the leads screen state as one StateFlow of LeadsUiState, and every change replaces it with
 * a copy of the current value. Filters and the query are written straight into that state.
 * setQuery also starts a cancellable, delayed student search. refresh loads the leads and dealer
 * on the IO dispatcher, and also loads the tag catalogue while none is held. updateStage patches
 * one lead locally, then calls refresh so the server's copy replaces it.
 */
package `in`.galrotra.telecaller.ui.leads

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.LeadTag
import `in`.galrotra.telecaller.data.LeadsApi
import `in`.galrotra.telecaller.data.LeadsResult
import `in`.galrotra.telecaller.data.MIN_SEARCH_LENGTH
import `in`.galrotra.telecaller.data.StudentSearchResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LeadsViewModel(app: Application) : AndroidViewModel(app) {

    private val _state = MutableStateFlow(LeadsUiState())
    val state: StateFlow<LeadsUiState> = _state.asStateFlow()

    fun setFilter(filter: LeadFilter) {
        _state.value = _state.value.copy(filter = filter)
    }

    fun setTagFilter(tag: LeadTag?) {
        _state.value = _state.value.copy(tagFilter = tag)
    }

    /**
     * Only the latest search job is kept, and setQuery cancels it before starting another.
     */
    private var studentSearch: Job? = null

    /**
     * Debounced student search. A query shorter than two characters clears
     * the result list. Also stores the `allowed` flag the server returned.
     */
    fun setQuery(query: String) {
        _state.value = _state.value.copy(query = query)
        studentSearch?.cancel()
        // The trimmed text is both what is searched and what the result check compares against, so
        // " ab " and "ab" count as the same query.
        val q = query.trim()
        if (q.length < MIN_SEARCH_LENGTH) {
            _state.value = _state.value.copy(students = emptyList(), studentsLoading = false, studentsError = false)
            return
        }
        _state.value = _state.value.copy(studentsLoading = true, studentsError = false)
        studentSearch = viewModelScope.launch {
            delay(350) // debounce keystrokes
            val result = withContext(Dispatchers.IO) {
                LeadsApi.searchStudents(getApplication(), q)
            }
            // A second guard beside the cancel: if the stored query changed while the request ran,
            // for example from "ab" to "abc", this result is dropped.
            if (_state.value.query.trim() != q) return@launch
            _state.value = when (result) {
                is StudentSearchResult.Ok -> _state.value.copy(
                    studentsLoading = false,
                    students = result.students,
                    studentsAllowed = result.allowed,
                )
                // Keeps the previous student list and only raises the unauthorized flag.
                StudentSearchResult.Unauthorized -> _state.value.copy(
                    studentsLoading = false,
                    unauthorized = true,
                )
                StudentSearchResult.Failed -> _state.value.copy(
                    studentsLoading = false,
                    students = emptyList(),
                    studentsError = true,
                )
            }
        }
    }

    fun refresh() {
        _state.value = _state.value.copy(loading = true, error = null)
        // Calls are neither cancelled nor merged, so when refreshes overlap, each one writes its
        // result and the last to finish wins.
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { LeadsApi.fetchMyLeads(getApplication()) }
            _state.value = when (result) {
                is LeadsResult.Ok -> _state.value.copy(
                    loading = false,
                    leads = result.leads,
                    dealer = result.dealer,
                    error = null,
                )
                LeadsResult.Unauthorized -> _state.value.copy(loading = false, unauthorized = true)
                LeadsResult.Failed -> _state.value.copy(
                    loading = false,
                    error = "Could not load leads. Switch tabs and back to retry.",
                )
            }
            // Tag catalogue is fetched only while none has been loaded yet.
            if (_state.value.availableTags.isEmpty()) {
                // A null result leaves the catalogue empty, so the next refresh asks again.
                withContext(Dispatchers.IO) { LeadsApi.getTags(getApplication()) }?.let {
                    _state.value = _state.value.copy(availableTags = it)
                }
            }
        }
    }

    /**
     * Called after the detail screen saved a change to the lead: shows the new stage at once,
     * then reloads the list so tags and follow-ups follow the server.
     */
    fun updateStage(leadId: String, stage: LeadStage) {
        // A lead whose id matches none in the list leaves the list as it was, but the reload still
        // runs.
        _state.value = _state.value.copy(
            leads = _state.value.leads.map { if (it.id == leadId) it.copy(stage = stage) else it },
        )
        refresh()
    }
}
