/*
 * Stores a single boolean in a private preferences file that marks first-run onboarding as
 * complete; isDone reports false until markDone has written true, and that write is applied
 * asynchronously.
 */
package `in`.galrotra.telecaller

import android.content.Context
import android.content.SharedPreferences

/** Tracks whether first-run onboarding has been completed. */
object OnboardingPrefs {
    private const val NAME = "galrotra_onboarding"
    private const val KEY_DONE = "done_v1"

    private fun prefs(c: Context): SharedPreferences =
        c.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun isDone(c: Context): Boolean = prefs(c).getBoolean(KEY_DONE, false)

    fun markDone(c: Context) {
        prefs(c).edit().putBoolean(KEY_DONE, true).apply()
    }
}
