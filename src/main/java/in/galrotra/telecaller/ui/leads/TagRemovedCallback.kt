/*
 * Completion callback for removing a tag; it reports the lead's stage to onStageChanged.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead

internal class TagRemovedCallback(private val onStageChanged: (LeadStage) -> Unit, private val lead: TelecallerLead) : (Boolean) -> Unit {
    override fun invoke(removed: Boolean) {
                    // The removed flag is not checked, so this also runs when removal fails.
                    onStageChanged(lead.stage)
                }
}
