package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.CallRecord
import `in`.galrotra.telecaller.data.LeadNote
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.LeadTag

/**
 * Every field has a default, so LeadDetailUiState() is the idle starting state, and copy() changes
 * only the fields it names.
 */
data class LeadDetailUiState(
    val busy: Boolean = false,
    val error: String? = null,
    /** True once a follow-up has been scheduled for a lead. */
    val followUpScheduled: Boolean = false,
    /** Call records for the current lead. */
    val callHistory: List<CallRecord> = emptyList(),
    val pendingMessage: String? = null,
    val pendingMessageStage: LeadStage? = null,
    val messageSent: Boolean = false,
    val notes: List<LeadNote> = emptyList(),
    val notesLoading: Boolean = false,
    val savingNote: Boolean = false,
    val availableTags: List<LeadTag> = emptyList(),
    val savingTag: Boolean = false,
)
