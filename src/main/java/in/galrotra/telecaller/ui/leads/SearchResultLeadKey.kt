/*
 * Keys lead search hits as "lead-" plus the lead id, so id 42 gives "lead-42" and never matches a
 * student key.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.TelecallerLead

internal object SearchResultLeadKey : Function1<TelecallerLead, String> {
    override fun invoke(lead: TelecallerLead) = "lead-" + lead.id
}
