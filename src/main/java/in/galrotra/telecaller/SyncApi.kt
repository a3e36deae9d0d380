/*
 * Builds one JSON batch of recent call-log entries, posts it with the stored token, and maps the
 * answer to Ok, Unauthorized or Failed. On success it records the sync time and the office's
 * recording setting, keeps the office's id mapping in lastSyncedCalls, and then starts the
 * recording upload with the same records.
 */
package `in`.galrotra.telecaller

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * `POST /v1/telecaller/calls/sync`: sends the call log of the last 7 days to the office, then hands
 * the synced calls to the recording upload.
 */
object SyncApi {

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private const val WINDOW_MS = 7L * 24 * 60 * 60 * 1000

    private val client = OkHttpClient.Builder()
        .callTimeout(30, TimeUnit.SECONDS)
        .build()

    /** (device call-log id, server id, recording already uploaded) of the last successful sync. */
    @Volatile
    var lastSyncedCalls: List<Triple<String, String, Boolean>> = emptyList()

    /**
     * Callers switch over exactly these three outcomes.
     */
    sealed interface Result {
        data class Ok(val sent: Int) : Result
        /** The office rejected the device token (its sign-out). */
        object Unauthorized : Result
        object Failed : Result
    }

    /** Blocking; call it off the main thread. */
    fun syncCalls(ctx: Context): Result {
        // With no token, nothing is sent; the caller treats this like a rejected token.
        val token = AuthStore.getDeviceToken(ctx) ?: return Result.Unauthorized
        val tenantId = AuthStore.getTenantId(ctx)
        val now = System.currentTimeMillis()
        // The reader's end is exclusive, so now + 1 includes a call logged at exactly now.
        val records = CallLogReader.readBetween(ctx, now - WINDOW_MS, now + 1)

        val calls = JSONArray()
        for (r in records) {
            calls.put(JSONObject().apply {
                put("deviceCallLogId", r.deviceCallLogId)
                put("phone", r.phoneRaw)
                put("occurredAt", r.occurredAtMillis)
                put("durationSec", r.durationSec)
                put("direction", r.direction)
            })
        }
        val body = JSONObject().put("calls", calls).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        // x-tenant-id is added only when a tenant id is stored.
        val request = Request.Builder()
            .url(ctx.getString(R.string.api_base_url) + "/v1/telecaller/calls/sync")
            .addHeader("Authorization", "Bearer $token")
            .apply { if (tenantId != null) addHeader("x-tenant-id", tenantId) }
            .post(body)
            .build()

        // Reading and parsing stay inside the try, so an empty or non-JSON body also ends as
        // Failed.
        val root = try {
            client.newCall(request).execute().use { resp ->
                if (resp.code == 401) return Result.Unauthorized
                if (!resp.isSuccessful) return Result.Failed
                JSONObject(resp.body?.string().orEmpty())
            }
        } catch (_: Exception) {
            return Result.Failed
        }

        val data = root.optJSONArray("data") ?: JSONArray()
        val synced = ArrayList<Triple<String, String, Boolean>>()
        for (i in 0 until data.length()) {
            val o = data.optJSONObject(i) ?: continue
            val logId = o.optString("deviceCallLogId").takeIf { it.isNotEmpty() } ?: continue
            // optString returns the text "null" for a JSON null, so that value is skipped too.
            val serverId = o.optString("serverId").takeIf { it.isNotEmpty() && it != "null" } ?: continue
            synced += Triple(logId, serverId, o.optBoolean("recordingUploaded", false))
        }
        // Replaces the previous list outright; entries missing either id are not kept.
        lastSyncedCalls = synced
        SyncPrefs.setLastSynced(ctx, now)
        // A missing flag counts as disabled.
        RecordingPrefs.setEnabledByOffice(ctx, root.optBoolean("recordingEnabled", false))
        RecordingUploader.runAfterSync(ctx, records)
        // The count is of calls read from the log and sent, not of entries the office confirmed.
        return Result.Ok(records.size)
    }
}
