package `in`.galrotra.telecaller

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.provider.CallLog
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import `in`.galrotra.telecaller.data.RecordingRetryQueue
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Call recordings matched to synced calls and uploaded to the office. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RecordingsTest {
    @get:Rule val office = OfficeStandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Both are replaced in phone() before every test; call() and recording() append to these
     * lists, which the app then reads through the resolver.
     */
    private lateinit var callLog: RowsProvider
    private lateinit var media: RowsProvider
    /**
     * Read afresh on every use, so each helper call measures its offsets from the moment it runs.
     */
    private val now get() = System.currentTimeMillis()

    @Before
    fun phone() {
        // With a synchronous executor, enqueued work runs on the calling thread. Work with an
        // initial delay stays pending until the test driver marks the delay met.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        callLog = rowsProvider(CallLog.AUTHORITY)
        media = rowsProvider(MediaStore.AUTHORITY)
    }

    @Test
    fun syncUploadsTheRecordingOfAnAnsweredCallOnceAudioIsAllowed() {
        val token = office.signIn().getString("token")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
        // The file name carries the number as 919876543210 while the log holds "+91 98765 43210".
        // The call ended 4 minutes ago and the file is modified 20 s after that end, and the test
        // expects the two to be matched.
        recording("call_919876543210_0412.m4a", call("1", "+91 98765 43210", 4 * MIN) + 20_000)
        launchApp()
        // The first sync runs before audio access is granted, so the call reaches the office but
        // the recording prompt stays up.
        compose.waitUntil(10_000) { shown(PROMPT) && shown("Sent 1 call to the office.") }
        // The permission is granted in the shadow before the tap, so the app finds it held once
        // the button is pressed.
        shadowOf(app).grantPermissions(RecordingSource.AUDIO_PERMISSION)
        compose.onNodeWithText("Allow call recordings").performClick()
        compose.waitUntil(10_000) { !shown(PROMPT) }
        compose.onNodeWithText("Sync now").performClick()
        // A second sync, now with audio access, is needed before the recording is matched and
        // sent.
        compose.waitUntil(10_000) { status("1") == "Recording saved" }
        // officeRow sends the same log id again; the office answers with the row it already holds,
        // including whether the recording arrived.
        assertTrue(officeRow(token, "1").getBoolean("recordingUploaded"))
    }

    @Test
    fun promptReturnsWhenTheChosenFolderIsGoneAndTheFolderPickedAgainIsUploadedFrom() {
        val token = office.signIn().getString("token")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
        // The stored folder points at a documents authority no provider serves here, so the app
        // cannot read it and the prompt is expected to come back.
        val gone = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Recordings")
        RecordingPrefs.setFolderUri(app, gone.toString())
        val tree = DocumentsContract.buildTreeDocumentUri("docs.test", "root")
        // The tree holds its root as a directory row and one audio child r1, modified 20 s after
        // the call ended. RowsProvider returns the root row for the document uri and both rows for
        // the children uri.
        rowsProvider("docs.test", mapOf("document_id" to "root", "mime_type" to DocumentsContract.Document.MIME_TYPE_DIR),
            mapOf("document_id" to "r1", "_display_name" to "call_919876543210.m4a", "mime_type" to "audio/mp4",
                "last_modified" to call("1", "+91 98765 43210", 4 * MIN) + 20_000, "_size" to 4096L))
        // The file bytes for r1 are served by the resolver under the same document uri the app
        // builds from the tree and the child id.
        shadowOf(app.contentResolver).registerInputStreamSupplier(DocumentsContract.buildDocumentUriUsingTree(tree, "r1")) {
            ByteArray(4096).inputStream()
        }
        val scenario = launchApp()
        compose.waitUntil(10_000) { shown(PROMPT) && shown("Sent 1 call to the office.") }
        compose.onNodeWithText("Choose folder").performClick()
        // Tapping "Choose folder" starts a picker for a result. The test answers that request as a
        // picker would, with RESULT_OK and the tree uri as data.
        scenario.onActivity {
            val activity = shadowOf(it)
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(tree))
        }
        compose.waitUntil(10_000) { !shown(PROMPT) }
        compose.onNodeWithText("Sync now").performClick()
        compose.waitUntil(10_000) { status("1") == "Recording saved" }
        assertTrue(officeRow(token, "1").getBoolean("recordingUploaded"))
    }

    @Test
    fun unplayableFormatIsMarkedAndAMissingRecordingIsRetriedOnceItAppears() {
        val token = office.signIn().getString("token")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, RecordingSource.AUDIO_PERMISSION)
        // An .amr file fits call 1 by number and time, but is expected to be marked unplayable
        // rather than uploaded.
        recording("call_919876543210.amr", call("1", "+91 98765 43210", 4 * MIN) + 20_000)
        // Call 2 ended 10 minutes ago and has no file yet, so it is expected to be queued with
        // "Will retry".
        val lateEnd = call("2", "9876543212", 10 * MIN)
        SyncApi.syncCalls(app)
        assertEquals("Recording format can't be played", status("1"))
        assertEquals("Will retry", status("2"))

        // The file for call 2 appears 30 s after that call's end, and only after the first sync.
        recording("call_9876543212.m4a", lateEnd + 30_000)
        runScheduledRetry() // less than a minute after the last attempt: nothing happens
        assertEquals("Will retry", status("2"))
        // Moving every entry's last attempt back 61 s puts it just past the one-minute wait seen
        // in the step before. The queue is saved back with a real clock so the retry measures
        // against the current time.
        val queue = RecordingPrefs.loadQueue(app).snapshot().map { it.copy(lastAttemptMillis = it.lastAttemptMillis - 61_000) }
        RecordingPrefs.saveQueue(app, RecordingRetryQueue(queue, System::currentTimeMillis))
        runScheduledRetry()
        assertEquals("Recording saved", status("2"))
        assertTrue(officeRow(token, "2").getBoolean("recordingUploaded"))
        // Call 1 stays without an upload; being marked unplayable is not retried.
        assertFalse(officeRow(token, "1").getBoolean("recordingUploaded"))
    }

    @Test
    fun officeHoldingTheRecordingSettlesAQueuedCall() {
        val token = office.signIn().getString("token")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, RecordingSource.AUDIO_PERMISSION)
        // No recording exists for this call, so the first sync leaves it queued.
        call("1", "+91 98765 43210", 4 * MIN)
        SyncApi.syncCalls(app)
        assertEquals("Will retry", status("1"))
        // The office got the file, e.g. from an upload whose answer never reached the phone.
        officeStores(token, officeRow(token, "1").getString("serverId"))
        // This sync is expected to learn from the office that the file is already held, and to
        // drop the call from the queue without an upload.
        SyncApi.syncCalls(app)
        assertEquals("Recording saved", status("1"))
        assertTrue(RecordingPrefs.loadQueue(app).isEmpty)
    }

    @Test
    fun aRecordingIsTakenOnlyWhenItFitsOneAnsweredCallAndHasSettled() {
        val token = office.signIn().getString("token")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, RecordingSource.AUDIO_PERMISSION)
        // Call 1 is the right time but the wrong number: the file names ...02 and the call is to
        // ...01.
        recording("call_9811100002.m4a", call("1", "9811100001", 5 * MIN) + 10_000) // another number
        val end = call("2", "9811100003", 15 * MIN)
        // Calls 2 and 3 both last 60 s and end 30 s apart, so an unnamed file modified at call 2's
        // end lies inside or beside both. The test expects it to be taken for neither.
        call("3", "9811100004", 15 * MIN + 30_000)
        recording("recording.m4a", end) // fits two calls
        // The number and time fit call 4, but the file sits under a WhatsApp folder, and the test
        // expects it to be left.
        recording("call_9811100005.m4a", call("4", "9811100005", 25 * MIN) + 10_000, "WhatsApp/Call Recordings/")
        // Call 5 ended 50 s ago, but its file is modified now and so counts as still being
        // written.
        call("5", "9811100006", 50_000)
        recording("call_9811100006.m4a", now) // still being written
        // A missed call with a duration of 0 is never answered, so its file is not matched.
        recording("call_9811100007.m4a", call("6", "9811100007", 35 * MIN, 0, CallLog.Calls.MISSED_TYPE) + 10_000)
        // Call 7 ended 20 s ago and its file is modified 60 s ago, which is when the call started.
        // The call is still inside the 45 s settling time.
        recording("call_9811100008.m4a", call("7", "9811100008", 20_000) - 40_000) // call ended under 45 s ago
        SyncApi.syncCalls(app)
        for (id in 1..4) assertEquals("call $id", "Will retry", status("$id"))
        for (id in 5..7) assertNull("call $id", status("$id"))
        // Six queue entries are expected, while only calls 1 to 4 show a status and calls 5 to 7
        // show none.
        assertEquals(6, RecordingPrefs.loadQueue(app).size)
        for (id in 1..7) assertFalse("call $id", officeRow(token, "$id").getBoolean("recordingUploaded"))
    }

    @Test
    fun nothingIsQueuedOrUploadedWhileTheOfficeHasRecordingOff() {
        // The seeded account whose office has recording turned off, per this test's name.
        val token = office.signIn("anita@metro.example", "metro789").getString("token")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, RecordingSource.AUDIO_PERMISSION)
        recording("call_9988776650.m4a", call("1", "+91 99887 76650", 4 * MIN) + 10_000)
        SyncApi.syncCalls(app)
        assertFalse(RecordingPrefs.isEnabledByOffice(app))
        assertNull(status("1"))
        assertTrue(RecordingPrefs.loadQueue(app).isEmpty)
        assertFalse(officeRow(token, "1").getBoolean("recordingUploaded"))
    }

    /**
     * Returns null for a call the recording code has not touched; several assertions rely on that.
     */
    private fun status(logId: String) = RecordingPrefs.statusTextForLogId(app, logId)

    /**
     * Counts matching nodes instead of asserting, so it can serve as a waitUntil condition that is
     * false while the text is absent.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Puts a call that ended [endedAgo] ms ago in the phone's call log; returns its end. */
    private fun call(id: String, phone: String, endedAgo: Long, sec: Int = 60, type: Int = CallLog.Calls.OUTGOING_TYPE): Long {
        // With the default 60 s, call(…, 4 * MIN) gives a call that started 5 minutes ago and
        // ended 4 minutes ago.
        val end = now - endedAgo
        // DURATION is in seconds and DATE is the start time. The id string is parsed as a number,
        // so ids must be numeric.
        callLog.rows += logRow(id.toLong(), phone, end - sec * 1000L, sec.toLong(), type)
        return end
    }

    /** Puts an audio file modified at [modified] in MediaStore under [path]. */
    private fun recording(name: String, modified: Long, path: String = "Recordings/Call/") {
        // Ids count up from 1 in insertion order and must equal the id in the uri the bytes are
        // registered under below.
        val id = media.rows.size + 1L
        val bytes = ByteArray(4096) { it.toByte() }
        // date_modified is stored in seconds, as in MediaStore, so the milliseconds of the file
        // time are dropped.
        media.rows += mapOf("_id" to id, "_display_name" to name, "date_modified" to modified / 1000,
            "_size" to bytes.size.toLong(), "mime_type" to null, "relative_path" to path)
        // Served by the resolver itself: Robolectric can't close a provider's file descriptor on JDK 17.
        shadowOf(app.contentResolver).registerInputStreamSupplier(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)) { bytes.inputStream() }
    }

    /** Runs the pending recording retry now and waits for it to finish. */
    private fun runScheduledRetry() {
        val wm = WorkManager.getInstance(app)
        // The unique work name must be the one the app enqueues its retry under. single() fails if
        // no unfinished retry, or more than one, is pending.
        val id = wm.getWorkInfosForUniqueWork("galrotra-recording-retry").get().single { !it.state.isFinished }.id
        // Marking the initial delay met makes the synchronous executor run the worker now.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(id)
        // The wait ends once the work has finished or its info is gone, because null != false
        // counts as done.
        compose.waitUntil(10_000) { wm.getWorkInfoById(id).get()?.state?.isFinished != false }
    }

    /** The office's row for the phone's call [logId] (the office de-duplicates by that id). */
    private fun officeRow(token: String, logId: String): JSONObject = office.call("POST", "/v1/telecaller/calls/sync", token,
        JSONObject().put("calls", JSONArray().put(JSONObject().put("deviceCallLogId", logId).put("occurredAt", 0))))
        .second.getJSONArray("data").getJSONObject(0)

    /**
     * Posts a file straight to the office's recording endpoint for [serverId], outside the app, so
     * the office holds a recording the phone never uploaded.
     */
    private fun officeStores(token: String, serverId: String) {
        val conn = URL("http://127.0.0.1:${OfficeStandIn.PORT}/v1/telecaller-calls/$serverId/recording").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Authorization", "Bearer $token")
        // The boundary "xx" must match the --xx delimiters in the body written below; the file
        // part holds three bytes.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx")
        conn.outputStream.use {
            it.write("--xx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.m4a\"\r\n\r\nabc\r\n--xx--\r\n".toByteArray())
        }
        assertEquals(201, conn.responseCode)
    }

    private companion object {
        /**
         * One minute in milliseconds, the unit call() and recording() take.
         */
        const val MIN = 60_000L
        /**
         * The banner text whose presence shows the app wants audio access or a folder.
         */
        const val PROMPT = "Your office has turned on call recordings"
    }
}
