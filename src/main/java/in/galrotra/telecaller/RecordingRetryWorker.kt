/*
 * Runs as the scheduled job: it retries the pending uploads, then schedules the next run from the
 * updated queue, so the chain ends only when scheduleNext finds nothing due. It always reports
 * success, which leaves rescheduling to scheduleNext.
 */
package `in`.galrotra.telecaller

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class RecordingRetryWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        RecordingUploader.retryPending(applicationContext)
        RecordingRetryScheduler.scheduleNext(applicationContext)
        return Result.success()
    }
}
