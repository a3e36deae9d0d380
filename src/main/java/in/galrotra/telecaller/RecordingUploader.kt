package `in`.galrotra.telecaller

import android.content.Context
import android.net.Uri
import android.util.Log
import `in`.galrotra.telecaller.data.CallToMatch
import `in`.galrotra.telecaller.data.RecordingFile
import `in`.galrotra.telecaller.data.RecordingMatcher
import `in`.galrotra.telecaller.data.UploadOutcome
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Matches synced calls to recording files and uploads them under a hard 25 MB
 * cap, keeping a persistent retry queue for calls whose recording is not ready yet.
 */
object RecordingUploader {

    /** How far back we look; beyond this a missed recording is written off. */
    private const val WINDOW_MS = 7L * 24 * 60 * 60 * 1000

    // 25 MB; larger files are given up without being read.
    private const val MAX_BYTES = 25L * 1024 * 1024

    /**
     * One shared client, so connections and threads are reused across uploads instead of being
     * created per call.
     */
    private val client = OkHttpClient()

    // Formats that are uploaded; anything else is marked unsupported.
    private val PLAYABLE = setOf(
        "audio/mp4",
        "audio/x-m4a",
        "audio/mpeg",
        "audio/wav",
        "audio/x-wav",
        "audio/aac",
        "audio/ogg",
    )

    /** Statuses after which a call is no longer retried. */
    private val FINAL_STATES = setOf("uploaded", "unsupported", "gave_up")

    /** Runs [run], logging instead of throwing. */
    fun runSafely(
        context: Context,
        calls: List<CallToMatch>,
        alreadyUploaded: Set<String>,
    ) {
        // Catches Throwable, not just Exception, so a failure here never reaches the sync that
        // called it.
        try {
            run(context, calls, alreadyUploaded)
        } catch (e: Throwable) {
            Log.w("RecordingUploader", "recording upload skipped: " + e.message, e)
        }
    }

    /** Retries queued calls when recording is enabled and something is due; otherwise a cheap no-op. */
    fun retryPending(context: Context) {
        // If the prefs cannot be read, the retry is treated as having nothing due.
        try {
            if (!RecordingPrefs.isEnabledByOffice(context)) return
            if (!RecordingPrefs.hasDuePending(context)) return
        } catch (e: Throwable) {
            return
        }
        runSafely(context, emptyList(), emptySet())
    }

    /**
     * Called after a sync: links the synced call-log ids to their server ids and
     * uploads recordings for answered calls. Server ids come live from
     * SyncApi.lastSyncedCalls.
     */
    fun runAfterSync(context: Context, records: List<CallRecord>) {
        // Only answered calls with a nonzero duration can have a recording.
        val toRecord = records.filter {
            it.direction != "missed" && it.durationSec > 0
        }
        val recordByLogId = toRecord.associateBy { it.deviceCallLogId }
        // (device call-log id, server id, recording already uploaded)
        val syncedCalls = SyncApi.lastSyncedCalls
        // A call becomes a match only if it was in this sync and passed the filter above.
        val toMatch = syncedCalls.mapNotNull { (logId, serverId, _) ->
            recordByLogId[logId]?.let {
                CallToMatch(serverId, it.phoneRaw, it.occurredAtMillis, it.durationSec)
            }
        }
        try {
            for (match in toMatch) {
                val syncedCall = syncedCalls.firstOrNull { it.second == match.serverId }
                if (syncedCall != null) {
                    RecordingPrefs.setLogIdServerId(context, syncedCall.first, match.serverId)
                }
            }
        } catch (e: Exception) {
            // Linking is best-effort; the upload below still runs.
        }
        // Server ids whose recording is already stored. run resolves these from the queue instead
        // of uploading again.
        val uploadedIds = syncedCalls.filter { it.third }.map { it.second }.toSet()
        runSafely(context, toMatch, uploadedIds)
    }

    /**
     * Sync and scheduled retries can overlap. Locking stops two runs from loading the same queue
     * and then overwriting each other's saves.
     */
    @Synchronized
    @Throws(IOException::class)
    fun run(
        context: Context,
        calls: List<CallToMatch>,
        alreadyUploaded: Set<String>,
    ) {
        // This return comes before the try, so nothing is saved and no retry is scheduled while
        // recording is disabled.
        if (!RecordingPrefs.isEnabledByOffice(context)) return
        val queue = RecordingPrefs.loadQueue(context)
        val uploaded = RecordingPrefs.loadUploaded(context)
        try {
            if (!RecordingSource.canRead(context)) return
            for (serverId in queue.expire()) {
                RecordingPrefs.setStatus(context, serverId, "gave_up")
            }
            // WINDOW_MS is 604_800_000 ms, which is 7 days before now.
            val cutoff = System.currentTimeMillis() - WINDOW_MS
            uploaded.prune()
            // Files already uploaded are removed before matching, so one file cannot be attached
            // to a second call.
            val files = uploaded.withoutUploaded(RecordingSource.recentFiles(context, cutoff))
            for (serverId in alreadyUploaded) {
                queue.resolve(serverId)
                RecordingPrefs.setStatus(context, serverId, "uploaded")
            }
            val pending = queue.merge(calls.filter { it.serverId !in alreadyUploaded })
                .filter { match ->
                    val isFinal = RecordingPrefs.getStatus(context, match.serverId) in FINAL_STATES
                    if (isFinal) queue.resolve(match.serverId)
                    !isFinal
                }
            // Matching covers every pending call, including those skipped below as not yet due.
            val matched = RecordingMatcher.matchAll(pending, files)
            for (match in pending) {
                try {
                    if (!queue.isDue(match.serverId)) continue
                    val file = matched[match.serverId]
                    val outcome = when {
                        file == null -> UploadOutcome.RETRY_NOT_FOUND
                        !RecordingMatcher.isSettled(file.modifiedMillis, System.currentTimeMillis()) ->
                            UploadOutcome.NOT_SETTLED
                        else -> process(context, match.serverId, file) {
                            uploaded.record(file.uri)
                            RecordingPrefs.saveUploaded(context, uploaded)
                        }
                    }
                    when (outcome) {
                        UploadOutcome.UPLOADED -> {
                            RecordingPrefs.setStatus(context, match.serverId, "uploaded")
                            queue.resolve(match.serverId)
                        }
                        UploadOutcome.NOT_SETTLED -> {
                            queue.defer(match)
                            queue.touch(match.serverId)
                        }
                        UploadOutcome.UNSUPPORTED -> {
                            RecordingPrefs.setStatus(context, match.serverId, "unsupported")
                            queue.resolve(match.serverId)
                        }
                        UploadOutcome.GAVE_UP -> {
                            RecordingPrefs.setStatus(context, match.serverId, "gave_up")
                            queue.resolve(match.serverId)
                        }
                        // The call stays queued. When retryable says no, the status becomes
                        // gave_up, which is in FINAL_STATES.
                        UploadOutcome.RETRY_NOT_FOUND, UploadOutcome.RETRY_FAILED -> {
                            val status = if (outcome == UploadOutcome.RETRY_NOT_FOUND) "not_found" else "failed"
                            RecordingPrefs.setStatus(
                                context, match.serverId,
                                if (queue.retryable(match)) status else "gave_up",
                            )
                        }
                        // Missing credentials only bump the retry time; the call keeps its status.
                        UploadOutcome.SKIP -> queue.touch(match.serverId)
                    }
                } catch (e: Exception) {
                    Log.w("RecordingUploader", "call " + match.serverId + " skipped: " + e.message, e)
                }
            }
        } finally {
            // Also runs after the canRead return and after any exception, so expiries and retry
            // times are always saved and the next run is scheduled.
            RecordingPrefs.saveQueue(context, queue)
            RecordingPrefs.saveUploaded(context, uploaded)
            RecordingRetryScheduler.scheduleNext(context)
        }
    }

    private fun process(
        context: Context,
        serverId: String,
        file: RecordingFile,
        onFileConsumed: () -> Unit,
    ): UploadOutcome {
        val mime = file.mime
        // The format is checked first, so an unplayable file is marked unsupported even when it is
        // oversized.
        if (mime == null || mime !in PLAYABLE) return UploadOutcome.UNSUPPORTED
        if (file.sizeBytes > MAX_BYTES) return UploadOutcome.GAVE_UP
        // A zero size is retried rather than uploaded as an empty body.
        if (file.sizeBytes <= 0L) return UploadOutcome.RETRY_FAILED
        val token = AuthStore.getDeviceToken(context) ?: return UploadOutcome.SKIP
        val tenant = AuthStore.getTenantId(context) ?: return UploadOutcome.SKIP
        val uri = Uri.parse(file.uri)
        val resolver = context.contentResolver
        // Streams the file straight from its content uri.
        val fileBody = object : RequestBody() {
            override fun contentType(): MediaType = mime.toMediaType()

            // A fixed length means OkHttp sends the request with Content-Length instead of chunked
            // encoding.
            override fun contentLength(): Long = file.sizeBytes

            override fun writeTo(sink: BufferedSink) {
                // OkHttp may call writeTo again when it retries, so each call opens a fresh
                // stream.
                val stream = resolver.openInputStream(uri) ?: throw IOException("cannot open recording")
                stream.use { sink.writeAll(it.source()) }
            }
        }
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, fileBody)
            .build()
        val request = Request.Builder()
            .url(context.getString(R.string.api_base_url) + "/v1/telecaller-calls/" + serverId + "/recording")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("x-tenant-id", tenant)
            .post(body)
            .build()
        return try {
            client.newCall(request).execute().use { response ->
                if (UploadOutcome.consumesFile(response.code)) onFileConsumed()
                UploadOutcome.fromHttp(response.code)
            }
        } catch (e: Exception) {
            // Network and stream errors, including an unopenable uri, become a retry.
            UploadOutcome.RETRY_FAILED
        }
    }
}
