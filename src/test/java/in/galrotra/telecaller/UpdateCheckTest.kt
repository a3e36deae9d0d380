/*
 * Tests the app-update check against the manifest that OfficeStandIn serves at MANIFEST.
 * AppUpdater.check and AppUpdate.parse are compared with the raw manifest JSON, and the banner is
 * followed through to the intent it starts. UpdateCheckTest needs the default manifest to be newer
 * than this build. UpdateCheckCurrentTest starts OfficeStandIn with an argument that sets the
 * manifest's versionCode to this build's, so the same check must find nothing.
 */
package `in`.galrotra.telecaller

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import `in`.galrotra.telecaller.data.AppUpdate
import `in`.galrotra.telecaller.data.LatestApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

private const val MANIFEST = "/v1/telecaller/app/latest"

/**
 * Polls for up to 10 s until some node matches m, and throws on timeout.
 */
private fun ComposeTestRule.waitFor(m: SemanticsMatcher) =
    waitUntil(10_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class UpdateCheckTest {
    @get:Rule val office = OfficeStandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /** Update check: a newer build on the office shows the banner, whose Update opens the download in Chrome, else a browser. */
    @Test
    fun newerBuildShowsBannerThatOpensTheDownload() {
        val m = office.call("GET", MANIFEST).second
        val url = m.getString("url")
        // Precondition: the served build must be newer than this one, or the banner test means
        // nothing.
        assertTrue(m.getInt("versionCode") > BuildConfig.VERSION_CODE)
        // check returns a LatestApp whose four fields equal the manifest's.
        assertEquals(LatestApp(m.getInt("versionCode"), m.getString("versionName"), url, m.getString("sha256")),
            AppUpdater.check(app))

        office.signIn()
        launchApp()
        compose.waitFor(hasText("Update available: ${m.getString("versionName")}"))
        val update = hasText("Update") and hasClickAction()
        compose.onNode(update).performClick()
        // nextStartedActivity hands back the most recently started intent, which the app's Update
        // click has just launched.
        val chrome = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chrome?.action)
        assertEquals(Uri.parse(url), chrome?.data)
        assertEquals("com.android.chrome", chrome?.`package`)

        // No browser on the phone: the banner gives the address to open by hand.
        shadowOf(app).checkActivities(true)
        compose.onNode(update).performClick()
        compose.waitFor(hasText("No browser found on this phone. Open $url in a browser."))
        // In that state openInBrowser reports failure with false.
        assertFalse(AppUpdater.openInBrowser(app, url))

        // No Chrome but another browser: the default browser opens it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Main" } })
        assertTrue(AppUpdater.openInBrowser(app, url))
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse(url), browser?.data)
        assertNull(browser?.`package`)
    }

    /** The manifest rules: every field present, https only, a 64-hex sha256 (any case), a positive versionCode. */
    @Test
    fun manifestWithAnyBadFieldIsRejected() {
        val m = office.call("GET", MANIFEST).second
        // Copies the manifest, removes key when value is null and otherwise replaces it, then
        // parses the result as text.
        fun parse(key: String, value: Any?) =
            AppUpdate.parse(JSONObject(m.toString()).apply { if (value == null) remove(key) else put(key, value) }.toString())
        // An upper-case hash is accepted, and the parsed sha256 equals the manifest's own value.
        assertEquals(m.getString("sha256"), parse("sha256", m.getString("sha256").uppercase())?.sha256)
        assertNull(parse("url", m.getString("url").replaceFirst("https://", "http://")))
        // 63 characters: one too few.
        assertNull(parse("sha256", m.getString("sha256").drop(1)))
        // Right length, but 'g' is not a hex digit.
        assertNull(parse("sha256", "g" + m.getString("sha256").drop(1)))
        assertNull(parse("versionCode", 0))
        assertNull(parse("versionName", null))
        assertNull(parse("versionName", " "))
        assertNull(AppUpdate.parse("<html>not a manifest</html>"))
        // A manifest offering this very versionCode is not newer.
        assertFalse(AppUpdate.isNewer(parse("versionCode", BuildConfig.VERSION_CODE), BuildConfig.VERSION_CODE))
    }
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class UpdateCheckCurrentTest {
    /**
     * The extra arguments make the server's manifest offer this build's versionCode.
     */
    @get:Rule val office = OfficeStandIn("--manifest-version-code", BuildConfig.VERSION_CODE.toString())
    @get:Rule val compose = createEmptyComposeRule()

    /** Update check: the office offers this very build: no banner; Status says the app is current. */
    @Test
    fun sameBuildShowsNoBanner() {
        assertEquals(BuildConfig.VERSION_CODE, office.call("GET", MANIFEST).second.getInt("versionCode"))
        assertNull(AppUpdater.check(app))
        office.signIn()
        launchApp()
        compose.waitFor(hasText("Synced"))
        // Clicking the clickable "Synced" status opens the screen that reports the version.
        compose.onNode(hasText("Synced") and hasClickAction()).performClick()
        compose.waitFor(hasText("You have the latest version (${BuildConfig.VERSION_NAME})."))
        // No update banner text may appear anywhere.
        compose.onAllNodes(hasText("Update available", substring = true)).assertCountEquals(0)
    }
}
