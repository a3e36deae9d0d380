package `in`.galrotra.telecaller

import android.content.Context
import org.json.JSONObject

/** Follow-up reminders whose alarm has not fired yet, one per lead (SharedPreferences "followups"). */
object FollowUpPrefs {
    private const val PREFS = "followups"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Stores [f], replacing any earlier pending follow-up of the same lead. */
    fun add(ctx: Context, f: PendingFollowUp) {
        val json = JSONObject()
            .put("leadId", f.leadId)
            .put("leadName", f.leadName)
            .put("title", f.title)
            .put("dueAtMillis", f.dueAtMillis)
        prefs(ctx).edit().putString(f.leadId, json.toString()).apply()
    }

    fun remove(ctx: Context, leadId: String) {
        prefs(ctx).edit().remove(leadId).apply()
    }
}
