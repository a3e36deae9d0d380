package `in`.galrotra.telecaller.ui.leads

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import `in`.galrotra.telecaller.CallLogReader
import `in`.galrotra.telecaller.FollowUpAlarmScheduler
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.LeadsApi
import `in`.galrotra.telecaller.data.NotesResult
import `in`.galrotra.telecaller.data.PhoneNormalizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the state of the open lead's detail screen: call history, notes, stage changes,
 * follow-ups and tags. Every network call runs on Dispatchers.IO, and failures are reported
 * through a single message in [LeadDetailUiState].
 */
class LeadDetailViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Stays null until the first onLeadOpened. Results that arrive late are compared against it so
     * they are not applied to a lead opened since.
     */
    private var openLeadId: String? = null

    /**
     * viewModelScope runs on Dispatchers.Main.immediate and withContext returns there, so every
     * read-copy-write of the state happens on the main thread.
     */
    private val _state = MutableStateFlow(LeadDetailUiState())
    val state: StateFlow<LeadDetailUiState> = _state.asStateFlow()

    /**
     * Call whenever the open lead changes. Does nothing if [leadId] is already the open lead;
     * otherwise clears the previous lead's error, pending stage message, follow-up flag, calls
     * and notes and loads them again for the new lead.
     */
    fun onLeadOpened(leadId: String, phone: String?) {
        if (openLeadId == leadId) return
        openLeadId = leadId
        _state.value = _state.value.copy(
            error = null,
            pendingMessage = null,
            pendingMessageStage = null,
            messageSent = false,
            followUpScheduled = false,
            callHistory = emptyList(),
            notes = emptyList(),
        )
        // openLeadId is set first, so the check in loadNotes accepts this result.
        loadNotes(leadId)
        // The tag catalog is not tied to a lead, so it is only fetched while still empty.
        if (_state.value.availableTags.isEmpty()) {
            loadAvailableTags()
        }
        if (!phone.isNullOrBlank()) {
            viewModelScope.launch {
                val calls = withContext(Dispatchers.IO) {
                    val now = System.currentTimeMillis()
                    // The window is 90 days of milliseconds: 90 × 86,400,000 = 7,776,000,000 ms
                    // before now.
                    val threeMonthsAgo = now - 90L * 24 * 60 * 60 * 1000 // 3 months
                    CallLogReader.readBetween(getApplication(), threeMonthsAgo, now + 1)
                        .filter {
                            // Both sides are normalized so the same number stored in different
                            // formats still matches.
                            PhoneNormalizer.normalize(it.phoneRaw) ==
                                PhoneNormalizer.normalize(phone)
                        }
                }
                // The call log read can finish after another lead was opened. It is dropped then.
                if (openLeadId == leadId) _state.value = _state.value.copy(callHistory = calls)
            }
        }
    }

    /**
     * Changes the lead's stage and then fetches the message that goes with the new stage. onDone
     * gets whether the stage update succeeded.
     */
    fun updateStage(
        leadId: String,
        stage: LeadStage,
        demoDate: String? = null,
        lostReason: String? = null,
        onDone: (Boolean) -> Unit,
    ) {
        // A new stage change starts with any earlier pending message and its sent flag cleared.
        _state.value = _state.value.copy(
            busy = true,
            error = null,
            pendingMessage = null,
            messageSent = false,
        )
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                LeadsApi.updateStage(getApplication(), leadId, stage, demoDate, lostReason)
            }
            // The stage message is only fetched after the server accepted the stage. It is never
            // fetched for a failed update.
            val pendingMessage = if (ok) {
                withContext(Dispatchers.IO) { LeadsApi.getStageMessage(getApplication(), leadId, stage) }
            } else {
                null
            }
            _state.value = _state.value.copy(
                busy = false,
                error = if (ok) null else "Could not update stage. Try again.",
                pendingMessage = pendingMessage,
                pendingMessageStage = if (pendingMessage != null) stage else null,
            )
            onDone(ok)
        }
    }

    /**
     * Sends the pending message prepared by the last [updateStage] for its stage. Does nothing
     * when there is no pending message stage.
     */
    fun sendPendingMessage(leadId: String) {
        // The stage is read before launching, so a later updateStage cannot change which stage
        // this send uses.
        val stage = _state.value.pendingMessageStage ?: return
        _state.value = _state.value.copy(busy = true, error = null)
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                LeadsApi.sendStageMessage(getApplication(), leadId, stage)
            }
            // On success the pending message is cleared and marked as sent; on failure it
            // stays so the broker can try again.
            _state.value = _state.value.copy(
                busy = false,
                error = if (!ok) "Could not send the message. Try again." else null,
                pendingMessage = if (ok) null else _state.value.pendingMessage,
                pendingMessageStage = if (ok) null else stage,
                messageSent = ok,
            )
        }
    }

    /** Discards the pending message without sending it. */
    fun dismissPendingMessage() {
        _state.value = _state.value.copy(pendingMessage = null, pendingMessageStage = null)
    }

    fun scheduleFollowUp(leadId: String, leadName: String, title: String, dueAtMillis: Long) {
        // The flag is cleared first so an earlier success is not shown while this request runs.
        _state.value = _state.value.copy(busy = true, error = null, followUpScheduled = false)
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                LeadsApi.scheduleFollowUp(getApplication(), leadId, title, dueAtMillis)
            }
            // The local alarm is only set once the server recorded the follow-up.
            if (ok) {
                FollowUpAlarmScheduler.schedule(getApplication(), leadId, leadName, title, dueAtMillis)
            }
            _state.value = _state.value.copy(
                busy = false,
                error = if (ok) null else "Could not schedule follow-up. Try again.",
                followUpScheduled = ok,
            )
        }
    }

    /**
     * Loads the whole tag catalog for the picker. A failed load (null result) keeps whatever
     * was already loaded.
     */
    fun loadAvailableTags() {
        viewModelScope.launch {
            val tags = withContext(Dispatchers.IO) {
                LeadsApi.getTags(getApplication())
            } ?: return@launch
            _state.value = _state.value.copy(availableTags = tags)
        }
    }

    /**
     * Attach an existing [tagId], or create-and-attach a new tag named [name]. [onDone] gets
     * whether a tag was attached. A tag not yet in [LeadDetailUiState.availableTags] is added
     * to it locally, keeping the list sorted by name, instead of re-fetching the catalog.
     */
    fun addTag(leadId: String, tagId: String? = null, name: String? = null, onDone: (Boolean) -> Unit) {
        _state.value = _state.value.copy(savingTag = true, error = null)
        viewModelScope.launch {
            val tag = withContext(Dispatchers.IO) {
                LeadsApi.addTagToLead(getApplication(), leadId, tagId, name)
            }
            // The state is read after the network call so tags loaded meanwhile are kept.
            val current = _state.value
            // Duplicates are detected by id, not by name.
            val updatedAvailable = if (tag != null && current.availableTags.none { it.id == tag.id }) {
                (current.availableTags + tag).sortedBy { it.name }
            } else {
                current.availableTags
            }
            _state.value = current.copy(
                savingTag = false,
                error = if (tag == null) "Could not add tag. Try again." else null,
                availableTags = updatedAvailable,
            )
            // Called after the state update, so the callback sees the new tag list.
            onDone(tag != null)
        }
    }

    fun removeTag(leadId: String, tagId: String, onDone: (Boolean) -> Unit) {
        _state.value = _state.value.copy(savingTag = true, error = null)
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                LeadsApi.removeTagFromLead(getApplication(), leadId, tagId)
            }
            _state.value = _state.value.copy(
                savingTag = false,
                error = if (ok) null else "Could not remove tag. Try again.",
            )
            onDone(ok)
        }
    }

    /**
     * Results are dropped if another lead is open by the time they arrive.
     */
    fun loadNotes(leadId: String) {
        _state.value = _state.value.copy(notesLoading = true)
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                LeadsApi.getNotes(getApplication(), leadId)
            }
            // If the broker has since opened another lead, this result must not land on it.
            if (openLeadId != leadId) return@launch
            _state.value = when (result) {
                is NotesResult.Ok -> _state.value.copy(notesLoading = false, notes = result.notes)
                // On failure the notes already shown are kept.
                else -> _state.value.copy(notesLoading = false)
            }
        }
    }

    fun addNote(leadId: String, content: String) {
        // Blank content returns at once and leaves the state unchanged.
        if (content.isBlank()) return
        _state.value = _state.value.copy(savingNote = true, error = null)
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                LeadsApi.addNote(getApplication(), leadId, content)
            }
            _state.value = _state.value.copy(
                savingNote = false,
                error = if (ok) null else "Could not save the note. Try again.",
            )
            // loadNotes again drops its result if another lead was opened in the meantime.
            if (ok) loadNotes(leadId) // Refresh so the new note shows up.
        }
    }
}
