/*
 * Holds the newest build's version code and name, download URL and sha256 value.
 */
package `in`.galrotra.telecaller.data

/** The newest self-update build. */
data class LatestApp(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val sha256: String,
) {
    /**
     * Built from versionName alone, so versionName "1.4" gives "GalroTra-Telecaller-1.4.apk".
     */
    val fileName: String get() = "GalroTra-Telecaller-$versionName.apk"
}
