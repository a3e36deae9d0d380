package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.TelecallerLead

/**
 * A search hit opens the exact lead it came from.
 */
internal class SearchResultOpenAction(
    private val onOpenLead: (String) -> Unit,
    private val lead: TelecallerLead
) : () -> Unit {
    /**
     * The callback receives only the lead's id, not the lead itself.
     */
    override fun invoke() = onOpenLead.invoke(lead.id)
}
