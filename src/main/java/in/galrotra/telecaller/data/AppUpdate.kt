package `in`.galrotra.telecaller.data

import org.json.JSONObject

/** Pure parsing + comparison for the auto-update manifest. */
object AppUpdate {
    /**
     * Accepts exactly 64 lowercase hex chars; parse lowercases sha256 first, so uppercase input
     * passes.
     */
    private val HEX64 = Regex("^[0-9a-f]{64}$")

    // Browser packages to try in order; null = the system default browser.
    val BROWSER_ORDER: List<String?> = listOf("com.android.chrome", null)

    /** Parse `{versionCode, versionName, url, sha256}`. Returns null for partial/bad
     *  data or a non-https download URL. */
    fun parse(json: String?): LatestApp? {
        if (json == null) return null
        return try {
            val o = JSONObject(json)
            val versionCode = o.getInt("versionCode")
            val versionName = o.getString("versionName").trim()
            val url = o.getString("url").trim()
            val sha256 = o.getString("sha256").trim().lowercase()
            // Any missing field, non-positive versionCode or non-https url makes the whole
            // manifest null.
            if (versionCode > 0 && versionName.isNotEmpty() && url.startsWith("https://") && HEX64.matches(sha256)) {
                LatestApp(versionCode, versionName, url, sha256)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** True when [latest] is strictly newer than [installedVersionCode]. */
    fun isNewer(latest: LatestApp?, installedVersionCode: Int): Boolean =
        latest != null && latest.versionCode > installedVersionCode
}
