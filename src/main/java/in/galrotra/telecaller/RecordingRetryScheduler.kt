/*
 * Keeps at most one unique WorkManager job for recording upload retries. The queue's next due time
 * is read only when the user is signed in, recording is enabled by the office and recordings can
 * be read; otherwise, or when nothing is due, the job is cancelled. Enqueuing with REPLACE means
 * each call supersedes the schedule set before it.
 */
package `in`.galrotra.telecaller

import android.content.Context
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/** Schedules the next recording upload retry with WorkManager. */
object RecordingRetryScheduler {
    private const val WORK_NAME = "galrotra-recording-retry"
    private const val MIN_DELAY_MS = 15_000L

    fun scheduleNext(context: Context) {
        try {
            val wm = WorkManager.getInstance(context)
            val nextDue = if (
                AuthStore.isSignedIn(context) &&
                RecordingPrefs.isEnabledByOffice(context) &&
                RecordingSource.canRead(context)
            ) {
                RecordingPrefs.loadQueue(context).nextDueAt()
            } else {
                null
            }

            if (nextDue == null) {
                wm.cancelUniqueWork(WORK_NAME)
                return
            }

            // The delay is floored at 15 seconds; for example, an item already overdue by a minute
            // still waits 15000 ms.
            val delay = (nextDue - System.currentTimeMillis()).coerceAtLeast(MIN_DELAY_MS)
            val request = OneTimeWorkRequest.Builder(RecordingRetryWorker::class.java)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build()
            wm.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
        } catch (t: Throwable) {
            // Any failure is logged and swallowed, so callers never see an exception from
            // scheduling.
            Log.w("RecordingRetryScheduler", "could not schedule retry: ${t.message}", t)
        }
    }
}
