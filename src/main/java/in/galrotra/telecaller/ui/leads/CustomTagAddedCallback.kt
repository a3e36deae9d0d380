/*
 * Completion callback for adding a custom-named tag; it forwards the lead's stage to
 * onStageChanged.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead

internal class CustomTagAddedCallback(private val onStageChanged: (LeadStage) -> Unit, private val lead: TelecallerLead) : (Boolean) -> Unit {
    override fun invoke(added: Boolean) {
                    // This runs whether or not the add succeeded.
                    onStageChanged(lead.stage)
                }
}
