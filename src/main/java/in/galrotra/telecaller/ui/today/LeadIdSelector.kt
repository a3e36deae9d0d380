package `in`.galrotra.telecaller.ui.today

import `in`.galrotra.telecaller.data.TelecallerLead

// Uses the lead id as the stable list item key.
internal class LeadIdSelector() : Function1<TelecallerLead, Any?> {
    /**
     * Ids must be distinct within the list; Compose rejects duplicate item keys.
     */
    override fun invoke(lead: TelecallerLead): Any? {
        return lead.id
    }
}
