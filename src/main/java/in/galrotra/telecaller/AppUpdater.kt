package `in`.galrotra.telecaller

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import `in`.galrotra.telecaller.data.AppUpdate
import `in`.galrotra.telecaller.data.LatestApp
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/** Self-update: asks the office for the newest build and opens its download in a browser. */
object AppUpdater {

    private val client = OkHttpClient.Builder()
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Blocking: reads the update manifest. The newest build when it is newer than this one; null
     * when this build is current or the manifest cannot be read or is invalid.
     */
    fun check(ctx: Context): LatestApp? {
        val request = Request.Builder()
            .url(ctx.getString(R.string.update_manifest_url))
            .get()
            .build()
        val latest = try {
            client.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) return null
                AppUpdate.parse(resp.body?.string())
            }
        } catch (e: Exception) {
            return null
        }
        return latest?.takeIf { AppUpdate.isNewer(it, BuildConfig.VERSION_CODE) }
    }

    /**
     * Opens [url] in the first browser of [AppUpdate.BROWSER_ORDER] that is installed (null means
     * the default browser). False when none can open it.
     */
    fun openInBrowser(ctx: Context, url: String): Boolean {
        for (pkg in AppUpdate.BROWSER_ORDER) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                if (pkg != null) setPackage(pkg)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                ctx.startActivity(intent)
                return true
            } catch (e: ActivityNotFoundException) {
                // Not installed: try the next one.
            }
        }
        return false
    }
}
