/*
 * Turns a tap on a lead card into an open-lead callback carrying that lead's id.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.TelecallerLead

internal class LeadCardOpenAction(
    private val onOpenLead: (String) -> Unit,
    private val lead: TelecallerLead,
) : () -> Unit {
    override fun invoke() = onOpenLead(lead.id)
}
