/*
 * Handles a fired follow-up broadcast by reading the lead id, name and title from the intent
 * extras, removing that lead from the pending follow-up store, making sure the notification
 * channel exists, and posting a notification that opens MainActivity when tapped. The lead id's
 * hash is used as the PendingIntent request code and, offset by a base, as the notification id, so
 * a later reminder for the same lead replaces the earlier one rather than stacking.
 */
package `in`.galrotra.telecaller

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/** Fires when a follow-up is due: posts the reminder notification. */
class FollowUpReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without a lead id is ignored, because there is nothing to key the
        // notification on; a missing name or title falls back to a default text instead.
        val leadId = intent.getStringExtra("lead_id") ?: return
        val leadName = intent.getStringExtra("lead_name") ?: "a lead"
        val title = intent.getStringExtra("title") ?: "Follow-up due"

        // The reminder has fired; drop it from the pending set.
        FollowUpPrefs.remove(context, leadId)

        ensureChannel(context)

        val tap = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The request code is taken from the lead id's hash, so each lead gets its own
        // PendingIntent slot.
        val contentIntent = PendingIntent.getActivity(
            context, leadId.hashCode(), tap,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText("Follow-up with $leadName is due now")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()

        // One notification per lead, keyed by the lead id.
        NotificationManagerCompat.from(context).notify(leadId.hashCode() + NOTIFICATION_ID_BASE, notification)
    }

    private fun ensureChannel(context: Context) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // Returns early when the channel already exists, so the channel is created only on the
        // first reminder.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val ch = NotificationChannel(CHANNEL_ID, "Follow-up reminders", NotificationManager.IMPORTANCE_HIGH)
        nm.createNotificationChannel(ch)
    }

    companion object {
        const val CHANNEL_ID = "followups"
        /**
         * Added to the lead id hash to form the notification id; for example, a hash of 12 gives
         * id 9012.
         */
        private const val NOTIFICATION_ID_BASE = 9000
    }
}
