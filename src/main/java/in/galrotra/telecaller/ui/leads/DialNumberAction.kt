/*
 * Opens the phone dialer with the given number filled in through a tel: URI, without placing the
 * call.
 */
package `in`.galrotra.telecaller.ui.leads

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class DialNumberAction(
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(phone: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
}
