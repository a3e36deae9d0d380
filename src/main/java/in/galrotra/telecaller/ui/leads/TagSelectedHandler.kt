/*
 * Adds an existing tag, chosen from the available list, to the lead by its id through the view
 * model.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.LeadTag
import `in`.galrotra.telecaller.data.TelecallerLead

internal class TagSelectedHandler(private val vm: LeadDetailViewModel, private val lead: TelecallerLead, private val onStageChanged: (LeadStage) -> Unit) : (LeadTag) -> Unit {
    override fun invoke(tag: LeadTag) {
                // Completion goes to TagAddedCallback, which reports the lead's stage after the
                // add.
                vm.addTag(lead.id, tag.id, onDone = TagAddedCallback(onStageChanged, lead))
            }
}
