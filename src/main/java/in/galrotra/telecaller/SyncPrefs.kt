package `in`.galrotra.telecaller

import android.content.Context

/** When the call log was last sent to the office (epoch ms; 0 = never). */
object SyncPrefs {
    private const val NAME = "galrotra_sync"
    private const val KEY_LAST_SYNCED = "last_synced"

    fun getLastSynced(ctx: Context): Long =
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(KEY_LAST_SYNCED, 0L)

    fun setLastSynced(ctx: Context, millis: Long) {
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_SYNCED, millis).apply()
    }
}
