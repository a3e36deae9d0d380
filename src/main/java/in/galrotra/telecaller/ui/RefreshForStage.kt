package `in`.galrotra.telecaller.ui

import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.ui.leads.LeadsViewModel

// Reloads the leads whenever a stage is chosen.
private class RefreshForStage(
    private val leadsVm: LeadsViewModel,
) : (LeadStage) -> Unit {
    /**
     * The chosen stage is unused; every stage triggers the same refresh call.
     */
    override fun invoke(stage: LeadStage) {
        leadsVm.refresh()
    }
}
