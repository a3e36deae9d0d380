/*
 * Caches a map from call-log id to CallOverlay in private SharedPreferences, one JSON-array string
 * per date range. write turns each entry into an object, replacing any earlier string for that
 * range. read loads that string and passes it to parse, returning null when nothing is stored.
 */
package `in`.galrotra.telecaller.data

import android.content.Context
import android.content.SharedPreferences
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

/** Last-known overlay map per around-window. */
object OverlayCache {
    private const val PREFS_NAME = "galrotra_overlay"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Both dates are joined by "..", so each distinct from/to pair gets its own entry and the same
     * pair always finds it again.
     */
    private fun key(from: LocalDate, to: LocalDate): String = "$from..$to"

    fun read(context: Context, from: LocalDate, to: LocalDate): Map<String, CallOverlay>? {
        val raw = prefs(context).getString(key(from, to), null) ?: return null
        return try {
            parse(raw)
        } catch (_: Exception) {
            null
        }
    }

    fun write(context: Context, from: LocalDate, to: LocalDate, overlays: Map<String, CallOverlay>) {
        val arr = JSONArray()
        for ((deviceCallLogId, o) in overlays) {
            arr.put(JSONObject().apply {
                put("deviceCallLogId", deviceCallLogId)
                put("leadId", o.leadId ?: JSONObject.NULL)
                put("leadName", o.leadName ?: JSONObject.NULL)
                put("leadStage", o.leadStage ?: JSONObject.NULL)
            })
        }
        prefs(context).edit().putString(key(from, to), arr.toString()).apply()
    }

    fun parse(raw: String): Map<String, CallOverlay> {
        val arr = JSONArray(raw)
        val out = LinkedHashMap<String, CallOverlay>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // Objects without an id are dropped; a repeated id keeps the later object's values.
            val id = o.optString("deviceCallLogId").takeIf { it.isNotEmpty() } ?: continue
            out[id] = CallOverlay(
                leadId = o.optString("leadId").takeIf { it.isNotEmpty() && it != "null" },
                leadName = o.optString("leadName").takeIf { it.isNotEmpty() && it != "null" },
                leadStage = o.optString("leadStage").takeIf { it.isNotEmpty() && it != "null" },
            )
        }
        return out
    }
}
