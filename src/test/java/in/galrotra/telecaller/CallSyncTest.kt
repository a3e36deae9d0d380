/*
 * Robolectric tests for sending the phone's call log to the office and showing it. Most tests fill
 * the call log through rowsProvider, grant permissions on the shadow app, launch the app against
 * the OfficeStandIn rule and wait for screen text, then read the office's own figures back over
 * HTTP with the same token. Others call CallLogReader, SyncApi and CallGrouping directly, and
 * CallSyncOfficeDownTest replaces the office with a local HttpServer that fails most requests.
 */
package `in`.galrotra.telecaller

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.PowerManager
import android.provider.CallLog
import android.provider.CallLog.Calls
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import `in`.galrotra.telecaller.data.CallFilter
import `in`.galrotra.telecaller.data.CallGrouping
import `in`.galrotra.telecaller.data.CallOverlay
import `in`.galrotra.telecaller.ui.history.HistoryScreen
import `in`.galrotra.telecaller.ui.history.HistoryViewModel
import java.net.InetSocketAddress
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Milliseconds: 60_000 is one minute and 86_400_000 is 24 × 60 of them, one day.
 */
private const val MIN = 60_000L
private const val DAY = 86_400_000L
private const val OUT = Calls.OUTGOING_TYPE
private const val IN = Calls.INCOMING_TYPE
private const val MISSED = Calls.MISSED_TYPE
/** Numbers of no lead. */
private const val X1 = "+91 90000 11111"
private const val X2 = "+91 90000 22222"
private const val X3 = "+91 90000 33333"

/**
 * Returns the provider so a test can append to its rows after launch, as the first test does with
 * row 5.
 */
private fun callLog(vararg rows: Map<String, Any?>) = rowsProvider(CallLog.AUTHORITY, *rows)

private fun grantCallLog() =
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE)

/**
 * Polls for up to 10 seconds until every text is a substring of screenText; expected strings join
 * neighbouring texts with \n, so they check adjacency too. A timeout fails with the whole current
 * screen text.
 */
private fun ComposeTestRule.waitFor(vararg texts: String) = try {
    waitUntil(timeoutMillis = 10_000) { screenText().let { s -> texts.all { it in s } } }
} catch (e: ComposeTimeoutException) {
    throw AssertionError("${texts.toList()} not on the screen:\n${screenText()}", e)
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class CallSyncTest {
    @get:Rule val office = OfficeStandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Taken once per test, so row(1, phone, MIN, ...) is dated 60_000 ms before this moment.
     */
    private val now = System.currentTimeMillis()
    private fun row(id: Long, number: String, ago: Long, duration: Long, type: Int) = logRow(id, number, now - ago, duration, type)
    private fun leads(token: String) = office.call("GET", "/v1/telecaller/leads", token).second.getJSONArray("data")
        .let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    private fun metrics(token: String) = office.call("GET", "/v1/telecaller/me/progress", token).second

    // Call sync: the call log of the last 7 days reaches the office on resume and again on "Sync now".
    @Test
    fun syncNowSendsTheCallLogAndTheCardReadsUpToDate() {
        val token = office.signIn().getString("token")
        val phone = leads(token)[0].getString("phone")
        grantCallLog()
        // Rows 1 to 3 are minutes old; row 4 is eight days old, past the 7-day window, so it is
        // never sent.
        val log = callLog(row(1, phone, MIN, 125, OUT), row(2, X1, 2 * MIN, 40, IN),
            row(3, X2, 3 * MIN, 0, MISSED), row(4, phone, 8 * DAY, 60, OUT))
        launchApp()
        compose.waitFor("The office has your calls", "Sync now")
        // Added 1000 ms before now, after the first sync. Sync now then reports rows 1, 2, 3 and
        // 5, so 4, not just the new one.
        log.rows += row(5, phone, 1000, 30, OUT)
        compose.onNodeWithText("Sync now").performClick()
        compose.waitFor("Sent 4 calls to the office.")
        val m = metrics(token).getJSONObject("metrics")
        // Outgoing rows 1 and 5 give 2 made, row 2 gives 1 received, row 3 gives 1 missed.
        assertEquals(listOf(2, 1, 1), listOf(m.getInt("callsMade"), m.getInt("callsReceived"), m.getInt("missed")))
        compose.waitFor("The office has your calls", "\n2\nCalls\n")
    }

    // Today tab: tiles are the office's numbers against its targets, the pie the phone's directions, pending the due leads.
    @Test
    fun todayShowsOfficeTilesCallPieAndDueFollowUps() {
        val token = office.signIn().getString("token")
        val leads = leads(token)
        grantCallLog()
        callLog(row(1, leads[0].getString("phone"), MIN, 200, OUT), row(2, X1, 2 * MIN, 0, OUT),
            row(3, X2, 3 * MIN, 50, IN), row(4, X3, 4 * MIN, 0, MISSED))
        launchApp()
        compose.waitFor("The office has your calls")
        val p = metrics(token)
        // m and t read the same progress body the tiles show, so the expected text follows the
        // office's data instead of fixed numbers.
        fun m(k: String) = p.getJSONObject("metrics").getInt(k)
        fun t(k: String) = p.getJSONObject("targets").getInt(k)
        val text = compose.screenText()
        assertTrue(text, "${m("callsMade")}\nCalls\nof ${t("callsMadeTarget")}\n${m("talkTimeMinutes")}m\nTalk\nof " +
            "${t("talkTimeMinutesTarget")}m\n${m("avgDurationSec")}s\nAvg\nof ${t("avgDurationSecFloor")}s\n" +
            "${m("uniqueLeads")}\nLeads\nof ${t("uniqueLeadsTarget")}" in text)
        // The pie comes from the phone's log: rows 1 and 2 are outbound, the 0-second row 2
        // included.
        assertTrue(text, "Outbound: 2\nInbound: 1\nMissed: 1" in text)

        // Start of tomorrow in the system zone; follow-ups strictly before it, overdue ones
        // included, count as due.
        val endOfToday = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val (due, later) = leads.filter { !it.isNull("nextFollowUpAt") && it.getString("stage") !in setOf("enrolled", "lost") }
            .partition { it.getLong("nextFollowUpAt") < endOfToday }
        // The link text carries due.size, so finding it also checks the count.
        compose.onNodeWithText("View all ${due.size} items").performClick()
        // Only the text between the two headings is searched, so names under Upcoming Follow-ups
        // do not count as pending.
        val pending = compose.screenText().substringAfter("Pending Today").substringBefore("Upcoming Follow-ups")
        due.forEach { assertTrue(pending, it.getString("name") in pending) }
        later.forEach { assertFalse(pending, it.getString("name") in pending) }
    }

    @Test
    fun withoutCallLogPermissionTheBannerShowsAndNothingIsSent() {
        val token = office.signIn().getString("token")
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        callLog(row(1, X1, MIN, 30, OUT))
        launchApp()
        // The row exists but cannot be read, so the sync reports 0 and the banner names the
        // missing permission.
        compose.waitFor("Sent 0 calls to the office.", "Call log permission is off — nothing is being recorded.")
        assertEquals(0, metrics(token).getJSONObject("metrics").getInt("callsMade"))
    }

    // History screen: the week's counts per day, calls grouped per number under the office's lead name, the filter chips.
    @Test
    fun historyShowsTheWeeksCountsAndCallGroups() {
        val lead = leads(office.signIn().getString("token"))[0]
        val phone = lead.getString("phone")
        grantCallLog()
        // Row 4, three days old, lies inside the week; row 5, eight days old, lies outside it.
        val rows = arrayOf(row(1, phone, MIN, 120, OUT), row(2, phone, 2 * MIN, 30, IN),
            row(3, X1, 3 * MIN, 0, MISSED), row(4, X2, 3 * DAY, 50, OUT),
            row(5, X2, 8 * DAY, 50, OUT))
        callLog(*rows)
        assertTrue(SyncApi.syncCalls(app) is SyncApi.Result.Ok)
        // Registers ComponentActivity with the shadow package manager so the intent resolves; that
        // activity then shows only HistoryScreen with this view model, not the app's navigation.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        val vm = HistoryViewModel(app)
        launchChain(Intent(app, ComponentActivity::class.java))
            .onActivity { (it as ComponentActivity).setContent { HistoryScreen(vm) } }
        val name = lead.getString("name")
        compose.waitFor("$name\n2 calls · ")
        val text = compose.screenText()
        // Today and the six days before it: each day's short name must be followed by the count of
        // rows dated that day, 0 included. Row 5 falls on none of them.
        for (day in (0L..6L).map { LocalDate.now().minusDays(it) }) {
            val n = rows.count { Instant.ofEpochMilli(it[Calls.DATE] as Long).atZone(ZoneId.systemDefault()).toLocalDate() == day }
            assertTrue(text, "${day.format(DateTimeFormatter.ofPattern("EEE"))}\n$n" in text)
        }
        // Only row 3 is missed, so only X1's group remains, shown by its number since it matches
        // no lead.
        compose.onNodeWithText("Missed").performClick()
        val missed = compose.screenText()
        assertTrue(missed, "+91 90000 11111\n1 call · " in missed && name !in missed && X2 !in missed)
    }

    @Test
    fun callLogReaderKeepsAnEndExclusiveWindowAndMapsDirections() {
        val from = 1_700_000_000_000L
        val to = from + DAY
        val types = listOf(OUT, IN, MISSED, Calls.REJECTED_TYPE,
            Calls.BLOCKED_TYPE, Calls.ANSWERED_EXTERNALLY_TYPE, Calls.VOICEMAIL_TYPE)
        // Row 1 lies 1 ms before the window and row 2 exactly at its end, so both are left out;
        // row 3 at to - 1 is the newest row inside. Rows 10 to 16 take one type each, 1 ms apart.
        callLog(logRow(1, "1", from - 1, 9, OUT), logRow(2, "2", to, 9, OUT),
            logRow(3, "+91 98765 43210", to - 1, 7, IN),
            *types.mapIndexed { i, t -> logRow(10L + i, "$i", from + i, 0, t) }.toTypedArray())
        assertEquals(emptyList<CallRecord>(), CallLogReader.readBetween(app, from, to))
        grantCallLog()
        val got = CallLogReader.readBetween(app, from, to)
        assertEquals(CallRecord("3", "+91 98765 43210", to - 1, 7, "incoming"), got.first())
        // Newest first: id 16 at from + 6 down to id 10 at from.
        assertEquals(listOf("16", "15", "14", "13", "12", "11", "10"), got.drop(1).map { it.deviceCallLogId })
        // Read from id 16: voicemail becomes unknown, answered externally becomes incoming, and
        // blocked, rejected and missed all become missed.
        assertEquals(listOf("unknown", "incoming", "missed", "missed", "missed", "incoming", "outgoing"), got.drop(1).map { it.direction })
    }

    @Test
    fun syncApiTellsSignOutFromFailureAndKeepsTheSyncedIds() {
        val login = office.login(OfficeStandIn.PRIYA, OfficeStandIn.PRIYA_PASSWORD)
        grantCallLog()
        // Row 2, six days old, is inside the window and row 3, eight days old, is not, so the good
        // sync sends 2.
        callLog(row(1, X1, MIN, 30, OUT), row(2, X2, 6 * DAY, 0, MISSED),
            row(3, X3, 8 * DAY, 10, IN))
        fun signInAs(token: String, tenant: String) = AuthStore.saveLogin(app, token, tenant, "Institute", "User")
        signInAs("not-a-token", login.getString("tenantId"))
        assertEquals(SyncApi.Result.Unauthorized, SyncApi.syncCalls(app))
        // Unlike the rejected token above, which gives Unauthorized, a valid token under the wrong
        // tenant gives Failed, and the last-synced time stays at 0.
        signInAs(login.getString("token"), "another-institute")
        assertEquals(SyncApi.Result.Failed, SyncApi.syncCalls(app))
        assertEquals(0L, SyncPrefs.getLastSynced(app))
        signInAs(login.getString("token"), login.getString("tenantId"))
        assertEquals(SyncApi.Result.Ok(2), SyncApi.syncCalls(app))
        assertTrue(SyncPrefs.getLastSynced(app) >= now)
        val synced = SyncApi.lastSyncedCalls
        assertEquals(listOf("1", "2"), synced.map { it.first }.sorted())
        // Each synced call's second value is non-empty and the two differ, and no third value is
        // true.
        assertTrue(synced.map { it.second }.toSet().size == 2 && synced.none { it.second.isEmpty() || it.third })
    }

    @Test
    fun callGroupingJoinsNumberFormsNamesTheGroupAndFilters() {
        // Records 1 to 3 are one number in three forms; only record 2 has an overlay, and its name
        // labels the whole group.
        val records = listOf(CallRecord("1", "+91 98765 43210", 5_000, 60, "outgoing"),
            CallRecord("2", "09876543210", 3_000, 30, "incoming"), CallRecord("3", "9876543210", 1_000, 45, "missed"),
            CallRecord("4", "+1 555 0100", 4_000, 0, "outgoing"))
        val overlays = mapOf("2" to CallOverlay("lead-e1", "Aarav Mehta", "new"))
        val all = CallGrouping.build(records, overlays, 2_000, CallFilter())
        assertEquals(listOf("Aarav Mehta", "+1 555 0100"), all.map { it.displayName })
        val lead = all[0]
        assertEquals("+91 98765 43210", lead.subtitle)
        assertEquals(listOf("1", "2", "3"), lead.calls.map { it.record.deviceCallLogId })
        // 60 + 30 from records 1 and 2; the missed call's 45 seconds are not counted.
        assertEquals(90, lead.totalTalkTimeSec)
        // Record 2 has an overlay, so true; record 1 has none, so false; record 3 at 1_000 is
        // before the 2_000 passed to build, so null.
        assertEquals(listOf(false, true, null), lead.calls.map { it.synced })
        fun ids(f: CallFilter) = CallGrouping.build(records, overlays, 0, f).flatMap { g -> g.calls.map { it.record.deviceCallLogId } }
        // Record 4 is outgoing too but lasts 0 seconds, so connectedOnly drops it.
        assertEquals(listOf("1"), ids(CallFilter(direction = "outgoing", connectedOnly = true)))
        // Lowercase and with spaces around it, the query still matches the overlay's name and
        // keeps all three calls.
        assertEquals(listOf("1", "2", "3"), ids(CallFilter(query = " aarav ")))
        assertEquals(listOf("4"), ids(CallFilter(query = "0100")))
    }
}

/** The office answering 500: a tiny server on the stand-in's port instead of the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class CallSyncOfficeDownTest {
    @get:Rule val compose = createEmptyComposeRule()
    // No OfficeStandIn here to close what the test opened.
    @After fun tearDown() = closeLaunched()

    @Test
    fun officeAnswering500MarksTheTilesAndTheSyncStale() {
        val progressCalls = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", OfficeStandIn.PORT), 0)
        server.createContext("/") { ex ->
            ex.requestBody.readBytes()
            // Only the first progress request gets 200; every other request, the call upload
            // included, gets 500.
            val ok = ex.requestURI.path.endsWith("/me/progress") && progressCalls.getAndIncrement() == 0
            val body = (if (ok) """{"metrics":{"callsMade":3},"targets":{"callsMadeTarget":40}}""" else """{"message":"down"}""").toByteArray()
            ex.sendResponseHeaders(if (ok) 200 else 500, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // Sets up a signed-in phone directly: login saved, onboarding done, battery
            // optimisation ignored, call log readable.
            AuthStore.saveLogin(app, "token", "ten-sunrise", "Sunrise Academy", "Priya Sharma")
            OnboardingPrefs.markDone(app)
            shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
            grantCallLog()
            callLog(logRow(1, X1, System.currentTimeMillis() - MIN, 30, OUT))
            // 7 × 60 minutes: the last sync is 7 hours old before launch.
            SyncPrefs.setLastSynced(app, System.currentTimeMillis() - 7 * 60 * MIN)
            val scenario = launchApp()
            // The single 200 fills the Calls tile with 3 of 40, while the 500 on the upload shows
            // Sync failed.
            compose.waitFor("\n3\nCalls\nof 40", "The office has your calls", "Sync failed.",
                "The office has not heard from this phone recently.")
            // Going back to STARTED and then RESUMED runs the resume path again; its progress
            // request is the second, gets 500, and the old tile values stay.
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.waitFor("Could not load the office numbers", "\n3\nCalls\nof 40")
        } finally {
            // Runs even after a failed wait, so the port is free for later tests.
            server.stop(0)
        }
    }
}
