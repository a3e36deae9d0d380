/*
 * Menu action that closes the more menu and then opens WhatsApp for the lead.
 */
package `in`.galrotra.telecaller.ui.leads

import android.content.Context
import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.data.TelecallerLead

internal class MoreMenuWhatsAppAction(private val moreMenuOpen: MutableState<Boolean>, private val lead: TelecallerLead, private val context: Context) : () -> Unit {
    override fun invoke() {
                                        // Setting the shared flag hides the menu on the next
                                        // recomposition.
                                        moreMenuOpen.value = false
                                        openWhatsApp(lead, context)
                                    }
}
