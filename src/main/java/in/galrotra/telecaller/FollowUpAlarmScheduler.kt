package `in`.galrotra.telecaller

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/** Sets the reminder alarm of a scheduled follow-up; [FollowUpReceiver] posts the notification. */
object FollowUpAlarmScheduler {

    fun schedule(ctx: Context, leadId: String, leadName: String, title: String, dueAtMillis: Long) {
        val intent = Intent(ctx, FollowUpReceiver::class.java)
            .putExtra("lead_id", leadId)
            .putExtra("lead_name", leadName)
            .putExtra("title", title)
        // One alarm per lead: rescheduling replaces the lead's earlier alarm.
        val pi = PendingIntent.getBroadcast(
            ctx, leadId.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val am = ctx.getSystemService(AlarmManager::class.java)
        if (am != null) {
            // Exact alarms need the user's permission from Android 12; without it the alarm may
            // fire a little late.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dueAtMillis, pi)
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dueAtMillis, pi)
            }
        }
        FollowUpPrefs.add(ctx, PendingFollowUp(leadId, leadName, title, dueAtMillis))
    }
}
