/*
 * Checks the main screen's header, tabs, follow-up counts and Status tab against what the office
 * reports, under Robolectric with Compose test nodes. The helpers rebuild the screen's counts from
 * office data. Active leads leave out four closing stages. A lead is due if its next follow-up
 * falls before tomorrow's local midnight, and overdue if it falls before today's. Tests change
 * office data, add call-log rows through a rows provider, or rewrite AuthStore, then wait up to
 * ten seconds for the screen to follow.
 */
package `in`.galrotra.telecaller

import android.Manifest
import android.net.Uri
import android.os.Looper
import android.provider.CallLog
import android.provider.Settings
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasStateDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.ZoneId
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MainScreenTest {
    @get:Rule val office = OfficeStandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /** Main screen: header with institute and user, the due badge from the office's leads, refresh, the four tabs. */
    @Test
    fun mainScreenShowsHeaderDueBadgeRefreshAndTabs() {
        val login = office.signIn()
        val token = login.getString("token")
        launchApp().onActivity { assertTrue(it is MainActivity) }
        compose.waitFor(hasText(login.getString("tenantName")))
        compose.waitFor(hasText(login.getString("userName"), substring = true))
        val due = dueLeads(token)
        // The tab exposes the due count as its state description rather than as text.
        compose.waitFor(hasText("Follow-ups") and hasStateDescription("${due.size}"))

        // A follow-up added at the office shows in the badge after Refresh.
        val lead = activeLeads(token).first { it.optLong("nextFollowUpAt", Long.MAX_VALUE) >= dayBounds().second }
        // The lead is not yet due today, so a follow-up due now should make it due and change the
        // count.
        office.call("POST", "/v1/telecaller/leads/${lead.getString("id")}/follow-ups", token,
            JSONObject().put("title", "Call back").put("dueAt", System.currentTimeMillis()))
        val dueNow = dueLeads(token).size
        assertNotEquals(due.size, dueNow)
        compose.onNode(hasContentDescription("Refresh")).performClick()
        compose.waitFor(hasText("Follow-ups") and hasStateDescription("$dueNow"))

        compose.onNode(hasText("Follow-ups") and hasClickAction()).performClick()
        compose.waitFor(hasText("Overdue (", substring = true))
        compose.onNode(hasText("All Leads") and hasClickAction()).performClick()
        compose.waitFor(hasText("Total Leads"))
        // The header with the institute name is not shown on the All Leads tab.
        compose.waitGone(hasText(login.getString("tenantName")))
        compose.onNode(hasText("Unique") and hasClickAction()).performClick()
        compose.waitFor(hasText("Unique Leads"))
        compose.onNode(hasText("Today") and hasClickAction()).performClick()
        compose.waitFor(hasText("Synced"))
    }

    /** Main screen: the bell counts the overdue leads and opens the one chosen in the lead detail. */
    @Test
    fun overdueBellOpensThatLead() {
        val token = office.signIn().getString("token")
        launchApp()
        // Leads without a follow-up default to Long.MAX_VALUE, so they are never overdue.
        val overdue = activeLeads(token).filter { it.optLong("nextFollowUpAt", Long.MAX_VALUE) < dayBounds().first }
            .sortedBy { it.getLong("nextFollowUpAt") }
        assertTrue(overdue.isNotEmpty())
        val bell = hasContentDescription("Overdue follow-ups")
        compose.waitFor(bell and hasText("${overdue.size}"))
        compose.onNode(bell).performClick()
        // The latest overdue lead is used, so the test does not just take the first row.
        val name = overdue.last().getString("name")
        compose.waitFor(hasText(name) and hasClickAction())
        compose.onNode(hasText(name) and hasClickAction()).performClick()
        // The Synced chip disappears once the lead detail replaces the main screen.
        compose.waitGone(hasText("Synced"))
        compose.waitFor(hasText(name))
    }

    /** Status tab: reached from Today's chip: permissions, this phone, Sync now to the office, intro, settings. */
    @Test
    fun statusTabSyncsNowAndOpensIntroAndSettings() {
        val token = office.signIn().getString("token")
        // Only the call log is granted, which is why phone state reads "not allowed" below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowBuild.setModel("Redmi Note 9")
        // Rows added to this provider are what the app reads as the call log.
        val log = rowsProvider(CallLog.AUTHORITY)
        val phone = activeLeads(token).first().getString("phone")
        // Builds an outgoing call to a known lead, one minute old and of zero duration.
        fun called(id: Long) = logRow(id, phone, System.currentTimeMillis() - 60_000, 0, CallLog.Calls.OUTGOING_TYPE)
        log.rows += called(901)
        launchApp()
        compose.waitFor(hasText("Synced"))
        compose.onNode(hasText("Synced") and hasClickAction()).performClick()
        compose.waitFor(hasText("Status"))
        compose.waitFor(hasText("Call log: allowed · Phone state: not allowed"))
        compose.waitFor(hasText("Xiaomi Redmi Note 9"))
        // Launching the app syncs on its own, before Sync now is tapped.
        compose.waitFor(hasText("Sent 1 call to the office."))
        // The office records each row by its deviceCallLogId.
        assertEquals(listOf("901"), syncedIds(token))
        compose.waitFor(hasText("Last sync: Today", substring = true))

        log.rows += called(902)
        compose.onNode(hasText("Sync now") and hasClickAction()).performScrollTo().performClick()
        // After the second row is added, the message reads 2 and the office holds both ids.
        compose.waitFor(hasText("Sent 2 calls to the office."))
        assertEquals(listOf("901", "902"), syncedIds(token))

        compose.onNode(hasText("How to use this app") and hasClickAction()).performScrollTo().performClick()
        assertEquals(OnboardingActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        compose.onNode(hasText("Open app settings") and hasClickAction()).performScrollTo().performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings?.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings?.data)
    }

    /** Status tab error paths: a sync the office refuses says so; a token it does not know signs the phone out. */
    @Test
    fun refusedSyncSaysSoAndUnknownTokenSignsOut() {
        val login = office.signIn()
        // The tenant id no longer matches the token, so the sync at launch is refused.
        AuthStore.saveLogin(app, login.getString("token"), "not-" + login.getString("tenantId"),
            login.getString("tenantName"), login.getString("userName"))
        launchApp()
        compose.waitFor(hasText("Sync failed. Check your internet and try again."))
        // This time the token itself is unknown, which is the case that signs the phone out.
        AuthStore.saveLogin(app, "not-a-token", login.getString("tenantId"), login.getString("tenantName"), "")
        compose.onNode(hasText("Sync now") and hasClickAction()).performClick()
        // Runs the main thread's posted work; a screen that is still animating never reads as idle.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); !AuthStore.isSignedIn(app) }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        // The extra tells LoginActivity that the sign-out came from the office.
        assertTrue(next!!.getBooleanExtra(LoginActivity.EXTRA_SIGNED_OUT_BY_OFFICE, false))
    }

    private fun activeLeads(token: String): List<JSONObject> {
        val data = office.call("GET", "/v1/telecaller/leads", token).second.getJSONArray("data")
        return (0 until data.length()).map { data.getJSONObject(it) }
            .filter { it.getString("stage") !in setOf("enrolled", "lost", "spam", "duplicate") }
    }

    /**
     * Due means a follow-up before tomorrow's local midnight, so the overdue leads are included.
     */
    private fun dueLeads(token: String) =
        activeLeads(token).filter { it.optLong("nextFollowUpAt", Long.MAX_VALUE) < dayBounds().second }

    /**
     * Gets today's synced calls as sorted ids, so the order they were sent in does not matter.
     */
    private fun syncedIds(token: String): List<String> {
        val day = LocalDate.now().toString()
        val data = office.call("GET", "/v1/telecaller/me/calls?from=$day&to=$day", token).second.getJSONArray("data")
        return (0 until data.length()).map { data.getJSONObject(it).getString("deviceCallLogId") }.sorted()
    }

    /**
     * Gives local midnight today and local midnight tomorrow, in epoch millis, as a half-open day
     * window.
     */
    private fun dayBounds() = LocalDate.now().let { it.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() to
        it.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() }

    private fun ComposeTestRule.waitFor(m: SemanticsMatcher) =
        waitUntil(10_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    private fun ComposeTestRule.waitGone(m: SemanticsMatcher) =
        waitUntil(10_000) { onAllNodes(m).fetchSemanticsNodes().isEmpty() }
}
