package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.LeadTag
import `in`.galrotra.telecaller.data.StudentResult
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.data.matching

data class LeadsUiState(
    val loading: Boolean = true,
    val leads: List<TelecallerLead> = emptyList(),
    val dealer: Boolean = false,
    val filter: LeadFilter = LeadFilter.ALL,
    /** Secondary, stage-independent tag filter — applied on top of the stage filter. */
    val tagFilter: LeadTag? = null,
    val availableTags: List<LeadTag> = emptyList(),
    val unauthorized: Boolean = false,
    val error: String? = null,
    /** Lead search text — blank means the roster/filter view. */
    val query: String = "",
    /** Student hits for [query]. */
    val students: List<StudentResult> = emptyList(),
    val studentsLoading: Boolean = false,
    /** Whether student results may be shown. */
    val studentsAllowed: Boolean = true,
    val studentsError: Boolean = false
) {
    /**
     * Whitespace-only text is not a search, so the stage and tag filters stay in force.
     */
    val searching: Boolean get() = query.isNotBlank()

    /**
     * While searching, the leads of the whole roster matching [query]; the
     * stage and tag filters are ignored. Otherwise the stage filter is
     * applied, then the tag filter if one is set.
     */
    val filteredLeads: List<TelecallerLead>
        get() {
            if (searching) return leads.matching(query)
            // Used as an expression with no else branch, so every new LeadFilter value must be
            // mapped here before this compiles.
            val byStage = when (filter) {
                LeadFilter.ALL -> leads
                LeadFilter.NEW -> leads.filter { it.stage == LeadStage.NEW }
                LeadFilter.CONTACTED -> leads.filter { it.stage == LeadStage.CONTACTED }
                LeadFilter.CALL_NOT_ANSWERED -> leads.filter { it.stage == LeadStage.CALL_NOT_ANSWERED }
                LeadFilter.QUALIFIED -> leads.filter { it.stage == LeadStage.QUALIFIED }
                LeadFilter.DEMO_SCHEDULED -> leads.filter { it.stage == LeadStage.DEMO_SCHEDULED }
                LeadFilter.DEMO_DONE -> leads.filter { it.stage == LeadStage.DEMO_DONE }
                LeadFilter.ADMISSION_PENDING -> leads.filter { it.stage == LeadStage.ADMISSION_PENDING }
                // This filter is named CONVERTED, but it selects leads in the ENROLLED stage.
                LeadFilter.CONVERTED -> leads.filter { it.stage == LeadStage.ENROLLED }
                LeadFilter.LOST -> leads.filter { it.stage == LeadStage.LOST }
            }
            val tag = tagFilter ?: return byStage
            // Tags match by id, not by equality, so a lead with no tags never passes.
            return byStage.filter { lead -> lead.tags.any { it.id == tag.id } }
        }
}
