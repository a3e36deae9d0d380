/*
 * Forwards each invocation to the view model's sendPendingMessage with the captured lead's id.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.TelecallerLead

internal class SendPendingMessageAction(
    private val vm: LeadDetailViewModel,
    private val lead: TelecallerLead,
) {
    operator fun invoke() {
        vm.sendPendingMessage(lead.id)
    }
}
