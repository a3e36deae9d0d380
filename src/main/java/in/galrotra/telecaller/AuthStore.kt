package `in`.galrotra.telecaller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

/**
 * The phone's session with the office. Email sign-in ([saveLogin]) and pairing ([savePairing])
 * both yield a device token; the rest of the app sends whichever was saved as
 * `Authorization: Bearer <token>`, with the tenant id as `x-tenant-id`.
 */
object AuthStore {
    private const val NAME = "auth"
    private const val KEY_TOKEN = "device_token"
    private const val KEY_TENANT_ID = "tenant_id"
    private const val KEY_TENANT_NAME = "tenant_name"
    private const val KEY_USER_NAME = "user_name"

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** True once the phone holds a device token, from sign-in or from pairing. */
    fun isSignedIn(ctx: Context): Boolean = getDeviceToken(ctx) != null

    /** A paired phone holds a device token just as a signed-in one does. */
    fun isPaired(ctx: Context): Boolean = getDeviceToken(ctx) != null

    fun saveLogin(ctx: Context, token: String, tenantId: String, tenantName: String, userName: String) {
        prefs(ctx).edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_TENANT_ID, tenantId)
            .putString(KEY_TENANT_NAME, tenantName)
            .putString(KEY_USER_NAME, userName)
            .apply()
    }

    /** Pairing names no user, so a user name left from an earlier session is dropped. */
    fun savePairing(ctx: Context, token: String, tenantId: String, tenantName: String) {
        prefs(ctx).edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_TENANT_ID, tenantId)
            .putString(KEY_TENANT_NAME, tenantName)
            .remove(KEY_USER_NAME)
            .apply()
    }

    fun getDeviceToken(ctx: Context): String? = read(ctx, KEY_TOKEN)

    fun getTenantId(ctx: Context): String? = read(ctx, KEY_TENANT_ID)

    /** Null when none or a blank one was stored, so callers can fall back to "GalroTra". */
    fun getTenantName(ctx: Context): String? = read(ctx, KEY_TENANT_NAME)

    fun getUserName(ctx: Context): String? = read(ctx, KEY_USER_NAME)

    /** Stores the name the office reports (e.g. with the progress); null removes it. */
    fun saveUserName(ctx: Context, name: String?) {
        val edit = prefs(ctx).edit()
        if (name.isNullOrBlank()) edit.remove(KEY_USER_NAME) else edit.putString(KEY_USER_NAME, name)
        edit.apply()
    }

    fun clear(ctx: Context) {
        prefs(ctx).edit().clear().apply()
    }

    private fun read(ctx: Context, key: String): String? =
        prefs(ctx).getString(key, null)?.takeIf { it.isNotBlank() }
}

/**
 * Signs this phone out: clears [AuthStore] and opens [LoginActivity] in a fresh task. With
 * [byOffice] (the office answered 401 for the device token) the sign-in screen says why.
 */
fun signOut(activity: Activity, byOffice: Boolean = false) {
    AuthStore.clear(activity)
    // A second 401 (refresh and sync both meet it) must not open the sign-in screen again.
    if (activity.isFinishing) return
    val intent = Intent(activity, LoginActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    if (byOffice) intent.putExtra(LoginActivity.EXTRA_SIGNED_OUT_BY_OFFICE, true)
    activity.startActivity(intent)
    activity.finish()
}
