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

    /** All pending follow-ups, soonest first. */
    fun all(ctx: Context): List<PendingFollowUp> =
        prefs(ctx).all.values.mapNotNull { raw ->
            try {
                val o = JSONObject(raw as String)
                PendingFollowUp(o.getString("leadId"), o.getString("leadName"), o.getString("title"), o.getLong("dueAtMillis"))
            } catch (_: Exception) {
                null
            }
        }.sortedBy { it.dueAtMillis }

    fun remove(ctx: Context, leadId: String) {
        prefs(ctx).edit().remove(leadId).apply()
    }
}
