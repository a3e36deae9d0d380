package `in`.galrotra.telecaller.data

import android.content.Context
import `in`.galrotra.telecaller.AuthStore
import `in`.galrotra.telecaller.R
import java.io.IOException
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * `GET /v1/telecaller/me/calls?from=&to=` — the rep's own calls in a date window.
 * A network error is retried once; any failure reports [OverlayResult.Failed].
 * The response is written straight to the [OverlayCache] on success.
 */
object CallOverlayApi {

    // A hung request must not stall the fetch; it ends up as OverlayResult.Failed.
    private val client = OkHttpClient.Builder()
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    fun fetch(context: Context, from: LocalDate, to: LocalDate): OverlayResult {
        // Without a stored device token, no request is sent.
        val token = AuthStore.getDeviceToken(context) ?: return OverlayResult.Unauthorized
        val base = context.getString(R.string.api_base_url)
        // LocalDate prints as ISO year-month-day, so the dates need no extra formatting.
        val url = "$base/v1/telecaller/me/calls?from=$from&to=$to"
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $token")
            .get()
            .build()

        // One retry on a network error, then give up.
        repeat(2) {
            try {
                client.newCall(request).execute().use { resp ->
                    if (resp.code == 401) return OverlayResult.Unauthorized
                    if (!resp.isSuccessful) return OverlayResult.Failed
                    val data = JSONObject(resp.body?.string().orEmpty()).optJSONArray("data")
                        ?: return OverlayResult.Failed
                    // Parsing comes before the cache write, so a malformed array throws before
                    // anything is cached.
                    val map = OverlayCache.parse(data.toString())
                    OverlayCache.write(context, from, to, map)
                    return OverlayResult.Ok(map)
                }
            } catch (e: IOException) {
                // network error — fall through to the next attempt
            } catch (e: Exception) {
                // Anything other than an IOException, such as a JSONException from a bad body,
                // fails at once without a retry.
                return OverlayResult.Failed
            }
        }
        // Reached only when both attempts ended in an IOException.
        return OverlayResult.Failed
    }
}
