package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead

internal class TagAddedCallback(private val onStageChanged: (LeadStage) -> Unit, private val lead: TelecallerLead) : (Boolean) -> Unit {
    /**
     * The added flag is ignored, so the stage is reported even when adding failed.
     */
    override fun invoke(added: Boolean) {
                    // Report the lead's current stage after the tag change.
                    onStageChanged(lead.stage)
                }
}
