/*
 * Removes a tag from the lead by passing the lead id and the tag id to the view model.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.LeadTag
import `in`.galrotra.telecaller.data.TelecallerLead

internal class TagRemovedHandler(private val vm: LeadDetailViewModel, private val lead: TelecallerLead, private val onStageChanged: (LeadStage) -> Unit) : (LeadTag) -> Unit {
    override fun invoke(tag: LeadTag) {
                // Completion goes to TagRemovedCallback, which reports the lead's stage.
                vm.removeTag(
                    lead.id, tag.id,
                    TagRemovedCallback(onStageChanged, lead)
                )
            }
}
