/*
 * A content type selector that returns null for every lead, whatever its fields.
 */
package `in`.galrotra.telecaller.ui.today

import `in`.galrotra.telecaller.data.TelecallerLead

class NullLeadContentType() : Function1<TelecallerLead, Any?> {
    override fun invoke(item: TelecallerLead): Any? {
        return null
    }
}
