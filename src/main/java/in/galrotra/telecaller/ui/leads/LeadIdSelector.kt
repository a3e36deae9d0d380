package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.TelecallerLead

// Item key for the leads list: the lead id.
internal object LeadIdSelector : Function1<TelecallerLead, Any> {
    /**
     * Lazy list keys must be unique, so lead ids must not repeat.
     */
    override fun invoke(lead: TelecallerLead): Any = lead.id
}
