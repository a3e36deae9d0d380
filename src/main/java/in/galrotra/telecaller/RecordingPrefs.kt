/*
 * Keeps recording state in one private preferences file: the chosen folder Uri, the office enable
 * flag, an upload status per server id, a map from call-log id to server id, and JSON forms of the
 * retry queue and uploaded-file ledger. Call-log lookups take two steps: "lg_<logId>" gives the
 * server id, and "st_<serverId>" holds its status. Every write uses apply(), so it is
 * asynchronous.
 */
package `in`.galrotra.telecaller

import android.content.Context
import android.content.SharedPreferences
import `in`.galrotra.telecaller.data.RecordingRetryQueue
import `in`.galrotra.telecaller.data.UploadedFileLedger

/** Persisted app-level recording settings + the folder Uri and per-recording upload state. */
object RecordingPrefs {
    private const val NAME = "galrotra_recordings"
    internal fun prefs(c: Context): SharedPreferences = c.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getFolderUri(c: Context): String? = prefs(c).getString("folder_uri", null)
    fun setFolderUri(c: Context, uri: String) { prefs(c).edit().putString("folder_uri", uri).apply() }

    fun getStatus(c: Context, serverId: String): String? = prefs(c).getString("st_$serverId", null)
    fun setStatus(c: Context, serverId: String, status: String) { prefs(c).edit().putString("st_$serverId", status).apply() }

    /** Whether recording is enabled by the office. */
    fun isEnabledByOffice(c: Context): Boolean = prefs(c).getBoolean("enabled_by_office", false)
    fun setEnabledByOffice(c: Context, enabled: Boolean) {
        prefs(c).edit().putBoolean("enabled_by_office", enabled).apply()
    }

    fun setLogIdServerId(c: Context, logId: String, serverId: String) {
        prefs(c).edit().putString("lg_$logId", serverId).apply()
    }

    /**
     * Returns null whenever the log id has no mapped server id, even if a status is stored under
     * some server id.
     */
    fun getStatusForLogId(c: Context, logId: String): String? {
        val serverId = prefs(c).getString("lg_$logId", null) ?: return null
        return getStatus(c, serverId)
    }

    /**
     * When nothing has been stored yet, null is passed on, and the parser is also given the system
     * clock.
     */
    fun loadQueue(c: Context): RecordingRetryQueue =
        RecordingRetryQueue.fromJson(
            prefs(c).getString("pending", null),
            System::currentTimeMillis,
        )

    fun saveQueue(c: Context, q: RecordingRetryQueue) {
        prefs(c).edit().putString("pending", q.toJson()).apply()
    }

    fun loadUploaded(c: Context): UploadedFileLedger =
        UploadedFileLedger.fromJson(
            prefs(c).getString("uploaded_files", null),
            System::currentTimeMillis,
        )

    fun saveUploaded(c: Context, l: UploadedFileLedger) {
        prefs(c).edit().putString("uploaded_files", l.toJson()).apply()
    }

    /**
     * Both checks parse the stored queue again on every call.
     */
    fun hasPending(c: Context): Boolean = !loadQueue(c).isEmpty

    fun hasDuePending(c: Context): Boolean = loadQueue(c).hasDue()

    /**
     * "failed" and "not_found" read as "Will retry" only while the recording is still queued, and
     * otherwise get the same message as "gave_up"; a null or unknown status gives null.
     */
    fun statusText(status: String?, stillPending: Boolean): String? =
        when (status) {
            "uploaded" -> "Recording saved"
            "failed", "not_found" -> if (stillPending) "Will retry" else "No recording found: turn on auto-record in Phone settings"
            "gave_up" -> "No recording found: turn on auto-record in Phone settings"
            "unsupported" -> "Recording format can't be played"
            else -> null
        }

    /**
     * For example, status "failed" with the server id still in the queue gives "Will retry", and
     * once it leaves the queue it gives the auto-record hint.
     */
    fun statusTextForLogId(c: Context, logId: String): String? {
        val serverId = prefs(c).getString("lg_$logId", null) ?: return null
        return statusText(getStatus(c, serverId), loadQueue(c).contains(serverId))
    }
}
