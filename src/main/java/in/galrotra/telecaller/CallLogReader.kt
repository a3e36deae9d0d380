package `in`.galrotra.telecaller

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CallLog
import androidx.core.content.ContextCompat

/** Reads the device call log into [CallRecord]s. */
object CallLogReader {

    /**
     * Calls with a date in [fromMillis, toMillis) (end exclusive), newest first. Without call-log
     * permission, or when the log cannot be read, the list is empty.
     */
    fun readBetween(ctx: Context, fromMillis: Long, toMillis: Long): List<CallRecord> {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALL_LOG) !=
            PackageManager.PERMISSION_GRANTED) return emptyList()
        val out = ArrayList<CallRecord>()
        try {
            ctx.contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                arrayOf(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE),
                "${CallLog.Calls.DATE} >= ? AND ${CallLog.Calls.DATE} < ?",
                arrayOf(fromMillis.toString(), toMillis.toString()),
                "${CallLog.Calls.DATE} DESC",
            )?.use { c ->
                val idIdx = c.getColumnIndex(CallLog.Calls._ID)
                val numIdx = c.getColumnIndex(CallLog.Calls.NUMBER)
                val dateIdx = c.getColumnIndex(CallLog.Calls.DATE)
                val durIdx = c.getColumnIndex(CallLog.Calls.DURATION)
                val typeIdx = c.getColumnIndex(CallLog.Calls.TYPE)
                while (c.moveToNext()) {
                    val date = c.getLong(dateIdx)
                    // The window is checked here too, in case the provider ignores the selection.
                    if (date < fromMillis || date >= toMillis) continue
                    out += CallRecord(
                        deviceCallLogId = c.getString(idIdx) ?: continue,
                        phoneRaw = c.getString(numIdx).orEmpty(),
                        occurredAtMillis = date,
                        durationSec = c.getLong(durIdx).toInt(),
                        direction = directionOf(c.getInt(typeIdx)),
                    )
                }
            }
        } catch (_: SecurityException) {
            return emptyList()
        }
        return out.sortedByDescending { it.occurredAtMillis }
    }

    private fun directionOf(type: Int): String = when (type) {
        CallLog.Calls.OUTGOING_TYPE -> "outgoing"
        CallLog.Calls.INCOMING_TYPE, CallLog.Calls.ANSWERED_EXTERNALLY_TYPE -> "incoming"
        CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE, CallLog.Calls.BLOCKED_TYPE -> "missed"
        else -> "unknown"
    }
}

/** Display label of a call direction, for the lead detail's activity tab. */
object CallTypeMapper {
    fun label(direction: String): String = when (direction) {
        "outgoing" -> "Outgoing"
        "incoming" -> "Incoming"
        "missed" -> "Missed"
        else -> "Unknown"
    }
}
