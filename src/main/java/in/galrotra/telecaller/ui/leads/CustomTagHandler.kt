/*
 * Handles a typed custom tag name by asking the view model to add it to the lead by name instead
 * of by an existing tag's id.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead

internal class CustomTagHandler(private val vm: LeadDetailViewModel, private val lead: TelecallerLead, private val onStageChanged: (LeadStage) -> Unit) : (String) -> Unit {
    override fun invoke(name: String) {
                // Completion goes to CustomTagAddedCallback, which reports the lead's stage.
                vm.addTag(lead.id, name = name, onDone = CustomTagAddedCallback(onStageChanged, lead))
            }
}
