package `in`.galrotra.telecaller.ui

import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.ui.leads.LeadsViewModel

// Reloads the leads whenever a stage filter is chosen.
private class RefreshForStageFilter(
    private val leadsVm: LeadsViewModel,
) : (LeadStage) -> Unit {
    /**
     * The chosen filter stage is unused; every stage gives the same refresh.
     */
    override fun invoke(stage: LeadStage) {
        leadsVm.refresh()
    }
}
