/*
 * Drives the app's Unique tab end to end against the OfficeStandIn server. Each test posts synced
 * calls over HTTP and reads the server's own unknown-calls and leads lists as the expected answer.
 * It then launches the app and compares what the list shows with that answer. The helpers split
 * into server access (sync, list, unknown, leads) and screen queries (label, exists, shown,
 * clickBelow), and every test must pass openUnique before it asserts on the screen. signIn runs
 * before each test, and its login JSON supplies the token and tenant that every server call needs,
 * so the server helpers depend on it having run.
 */
package `in`.galrotra.telecaller

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.test.ext.junit.runners.AndroidJUnit4
import `in`.galrotra.telecaller.data.LeadsApi
import `in`.galrotra.telecaller.ui.unique.UniqueLeadsViewModel
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The Unique tab: synced calls whose numbers match no lead. */
@RunWith(AndroidJUnit4::class)
// Robolectric's default width: wider ones hang a dialog holding a text field (robolectric#8460).
@Config(qualifiers = "h1600dp")
class UniqueTabTest {
    @get:Rule val office = OfficeStandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Set by signIn before every test; token and tenantId are read from this JSON for each
     * request.
     */
    private lateinit var login: JSONObject
    /**
     * A getter, so it reads login afresh on each use; touching it before signIn has run throws
     * because login is still uninitialised.
     */
    private val token get() = login.getString("token")
    /**
     * Counter behind deviceCallLogId. The prefix increment makes the first id "log-1", then
     * "log-2", and so on across every sync call in one test, so no two posted calls share an id.
     */
    private var logIds = 0

    @Before fun signIn() {
        login = office.signIn()
    }

    /** Puts [calls] (raw phone, minutes ago, seconds talked) on the stand-in as synced calls of the signed-in user. */
    private fun sync(calls: List<Triple<String, Int, Int>>) {
        // Read once so every call in the batch is timed from the same instant; minutesAgo 120
        // gives occurredAt = now - 7,200,000 ms.
        val now = System.currentTimeMillis()
        val sent = JSONArray()
        // Direction follows talk time: more than zero seconds is sent as outgoing, zero as missed.
        calls.forEach { (phone, minutesAgo, sec) ->
            sent.put(JSONObject().put("deviceCallLogId", "log-${++logIds}").put("phone", phone)
                .put("occurredAt", now - minutesAgo * 60_000L).put("durationSec", sec)
                .put("direction", if (sec > 0) "outgoing" else "missed"))
        }
        // Posts to the loopback port OfficeStandIn listens on, with the bearer token and
        // x-tenant-id taken from the login.
        val conn = URL("http://127.0.0.1:${OfficeStandIn.PORT}/v1/telecaller/calls/sync").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Authorization", "Bearer $token")
        conn.setRequestProperty("x-tenant-id", login.getString("tenantId"))
        conn.setRequestProperty("Content-Type", "application/json")
        // The body is {"calls":[...]}; use closes the output stream once it is written.
        conn.outputStream.use { it.write(JSONObject().put("calls", sent).toString().toByteArray()) }
        // Reading responseCode sends the request; anything but 200 fails the test here, before any
        // assertion runs on data that never arrived.
        assertEquals(200, conn.responseCode)
    }

    /**
     * GETs path with the token and turns the JSON array under key (default "data") into a list,
     * keeping the server's order.
     */
    private fun list(path: String, key: String = "data"): List<JSONObject> =
        office.call("GET", path, token).second.getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /**
     * One page of up to 100 rows; the tests treat it as the full expected list, in server order.
     */
    private fun unknown() = list("/v1/telecaller/unknown-calls?page=1&limit=100")
    private fun leads() = list("/v1/telecaller/leads")
    /**
     * phoneRaw is the number as dialled, which is the text the screen rows are matched on.
     */
    private fun raws(rows: List<JSONObject>) = rows.map { it.getString("phoneRaw") }
    /** A shown text, not what is typed in a field. */
    private fun label(text: String) = hasText(text) and !hasSetTextAction()
    /**
     * True when at least one non-editable node carries exactly this text; the waits below poll it
     * repeatedly.
     */
    private fun exists(text: String) = compose.onAllNodes(label(text)).fetchSemanticsNodes().isNotEmpty()

    /** Starts the app, lets its own sync end, opens the Unique tab and waits until [row] is listed and loading ends. */
    private fun openUnique(row: String) {
        // The view model is captured inside onActivity so the wait below can read its loading
        // flag; the callback runs before the waits, so the lateinit is set by then.
        lateinit var vm: UniqueLeadsViewModel
        launchApp().onActivity { vm = ViewModelProvider(it as ViewModelStoreOwner)[UniqueLeadsViewModel::class.java] }
        // The sync on resume reloads the list when it ends (its message shows): let it end first.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("to the office.", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Unique").performClick()
        // The row alone can come from a list that is still being reloaded; also waiting for
        // loading to be false keeps the list from changing under the later assertions.
        compose.waitUntil(10_000) { exists(row) && !vm.state.value.loading }
    }

    /** The listed rows among [raw], top to bottom. */
    private fun shown(raw: List<String>) = raw.filter(::exists)
        .sortedBy { compose.onNode(label(it)).fetchSemanticsNode().boundsInRoot.top }

    /** Clicks the first [label] button below the row showing [row]. */
    private fun clickBelow(row: String, label: String) {
        // Rows and buttons are compared by the top edge of their bounds in root coordinates.
        val top = compose.onNode(label(row)).fetchSemanticsNode().boundsInRoot.top
        val buttons = compose.onAllNodes(hasText(label) and hasClickAction())
        val tops = buttons.fetchSemanticsNodes().map { it.boundsInRoot.top }
        // Takes the button with the smallest top that is still below the row. With the row at 300
        // and buttons at 120, 340 and 560, it clicks the one at 340. minBy throws when no button
        // is below, which fails the test.
        buttons[tops.indices.filter { tops[it] > top }.minBy { tops[it] }].performClick()
    }

    /**
     * Syncs two calls from one number (one missed, one of 75 s), one missed call from a second
     * number and one call from a known lead's phone. The unknown list should therefore hold two
     * numbers and leave out the lead.
     */
    @Test
    fun listsUnknownNumbersWithCountsAndAddsOneAsALead() {
        // Needs at least three seeded leads on the server.
        val known = leads()[2].getString("phone")
        sync(listOf(Triple("+91 90000 10001", 120, 0), Triple("+91 90000 10001", 60, 75),
            Triple("90000 10002", 30, 0), Triple(known, 10, 40)))
        val rows = unknown()
        // The first row in server order is used as the signal that the list has loaded.
        openUnique(rows[0].getString("phoneRaw"))

        compose.onNodeWithText("${rows.size} numbers ready to import").assertExists()
        // The on-screen order must equal the server's order.
        assertEquals(raws(rows), shown(raws(rows)))
        // Counts use the singular "1 call" and otherwise "n calls". The match is by substring, so
        // rows that share a count are all covered by one assertion.
        for (n in rows.map { it.getInt("callCount") }) {
            compose.onNodeWithText(if (n == 1) "1 call ·" else "$n calls ·", substring = true).assertExists()
        }
        assertFalse(exists(known))

        // Only the number synced twice has a callCount of 2; single throws if that no longer
        // holds.
        val added = rows.single { it.getInt("callCount") == 2 }
        // Index 1 needs at least two course options from the server.
        val course = office.call("GET", "/v1/telecaller/lead-options", token).second.getJSONArray("courses").getString(1)
        clickBelow(added.getString("phoneRaw"), "Add to CRM")
        compose.onNodeWithText("Lead name").performTextInput("Meera Joshi")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Course (optional)") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Course (optional)").performClick()
        compose.onNodeWithText(course).performClick()
        compose.onNodeWithText("Add lead").performClick()

        val phone = added.getString("phone")
        // The confirmation shows the normalised phone, not the raw one the row displayed.
        compose.waitUntil(10_000) { exists("Added $phone to CRM") }
        assertFalse(exists(added.getString("phoneRaw")))
        val lead = leads().single { it.getString("phone") == phone }
        assertEquals("Meera Joshi", lead.getString("name"))
        assertEquals(course, lead.getString("courseInterest"))
        // The unknown list afterwards is the old one minus the added number, with the order kept.
        assertEquals(raws(rows) - added.getString("phoneRaw"), raws(unknown()))
    }

    /**
     * One number has three missed calls, one has a single 50 s call, and a dashed number has a
     * missed call plus a 30 s call. Their last calls were 180, 10 and 60 minutes ago, and their
     * call counts are 3, 1 and 2.
     */
    @Test
    fun searchSortAndConnectedFilterNarrowTheList() {
        sync(listOf(Triple("+91 90000 20001", 300, 0), Triple("+91 90000 20001", 240, 0),
            Triple("+91 90000 20001", 180, 0), Triple("90000 20002", 10, 50),
            Triple("090000-20003", 120, 0), Triple("090000-20003", 60, 30)))
        val rows = unknown()
        val all = raws(rows)
        openUnique(all[0])

        assertEquals(all, shown(all))  // most recent first
        compose.onNodeWithText("Sort · recent").performClick()
        compose.onNodeWithText("Most calls").performClick()
        // With counts 3, 1 and 2 there are no ties, so this order is fully determined.
        val byCalls = rows.sortedByDescending { it.getInt("callCount") }
        assertEquals(raws(byCalls), shown(all))

        // hasClickAction picks the filter chip. The exact-text match also keeps "Connected" from
        // matching "Not Connected".
        compose.onNode(hasText("Connected") and hasClickAction()).performClick()
        assertEquals(raws(byCalls.filter { it.getInt("connectedCount") > 0 }), shown(all))
        compose.onNode(hasText("Not Connected") and hasClickAction()).performClick()
        assertEquals(raws(byCalls.filter { it.getInt("connectedCount") == 0 }), shown(all))
        compose.onNode(hasText("All") and hasClickAction()).performClick()

        // The normalised form finds a number typed differently; the raw form finds it as dialled.
        val search = compose.onNode(hasSetTextAction())
        // Only "090000-20003" contains a dash.
        val dashed = rows.single { it.getString("phoneRaw").contains("-") }
        // Types the last ten digits of the normalised phone, a form that differs from the dashed
        // raw text.
        search.performTextInput(dashed.getString("phone").takeLast(10))
        assertEquals(listOf(dashed.getString("phoneRaw")), shown(all))
        search.performTextClearance()
        search.performTextInput(all[0])
        assertEquals(listOf(all[0]), shown(all))
        search.performTextClearance()
        // Digits that match no synced number, so the list must be empty and show its empty
        // message.
        search.performTextInput("12345")
        assertEquals(emptyList<String>(), shown(all))
        compose.onNodeWithText("No numbers here yet.").assertExists()
    }

    @Test
    fun blankNamesAreIgnoredAndTheDialogAddsATypedNumber() {
        // A single missed call gives exactly one unknown row.
        sync(listOf(Triple("+91 90000 30001", 5, 0)))
        val row = unknown().single().getString("phoneRaw")
        openUnique(row)
        // The server's lead count before any attempt; each later step compares against it.
        val before = leads().size

        clickBelow(row, "Add to CRM")
        compose.onNodeWithText("Lead name").performTextInput("   ")
        // A name of spaces only keeps Add lead disabled.
        compose.onNodeWithText("Add lead").assertIsNotEnabled()
        compose.onNodeWithText("Cancel").performClick()

        // A number the office already holds as a lead is refused: the error shows, nothing is added.
        val taken = leads()[0].getString("phone")
        // The "+" control opens the dialog for typing a new number.
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("Phone number").performTextInput(taken)
        compose.onNodeWithText("Lead name").performTextInput("Someone")
        compose.onNodeWithText("Add & call").performClick()
        // The error text names the number exactly as typed.
        compose.waitUntil(10_000) { exists("Could not add $taken. Try again.") }
        assertEquals(before, leads().size)

        val typed = "090000 30099"
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("Phone number").performTextInput(typed)
        compose.onNodeWithText("Lead name").performTextInput("  ")
        // A blank name disables Add & call even with a number filled in, and the server count
        // stays the same.
        compose.onNodeWithText("Add & call").assertIsNotEnabled()
        assertEquals(before, leads().size)

        compose.onNodeWithText("Lead name").performTextInput("Ravi Kumar")
        compose.onNodeWithText("Add & call").performClick()
        // Polls the server until exactly one lead has been added.
        compose.waitUntil(10_000) { leads().size == before + 1 }
        // Success closes the dialog and leaves no earlier error on screen.
        assertFalse(exists("Add unknown number") || exists("Could not add $taken. Try again."))
        leads().single { it.getString("name") == "Ravi Kumar" }
        // Adding a typed number leaves the Unique list unchanged.
        assertEquals(listOf(row), shown(listOf(row)))
        // The stand-in now files a call from the typed number under the new lead, not as unknown.
        sync(listOf(Triple(typed, 1, 0)))
        assertEquals(listOf(row), raws(unknown()))
    }

    @Test
    fun loadMoreAppendsTheNextPage() {
        val size = LeadsApi.UNKNOWN_CALLS_PAGE_SIZE
        // Makes size + 5 numbers: "90001 1" followed by the four-digit index, with call i made i
        // minutes ago. Index 7, for example, gives "90001 10007" seven minutes ago, so lower
        // indexes are newer.
        sync((1..size + 5).map { Triple("90001 1%04d".format(it), it, 0) })
        val all = raws(unknown())
        openUnique(all[0])
        // Before Load more, the header counts only the first page.
        compose.onNodeWithText("$size numbers ready to import").assertExists()

        val listNode = compose.onNode(hasScrollToIndexAction())
        // The Load more footer sits below the first page, so the list is scrolled to it before the
        // click.
        listNode.performScrollToNode(hasText("Load more"))
        compose.onNodeWithText("Load more").performClick()
        // The next page's first row may be below the fold: scroll to it once it is there.
        compose.waitUntil(10_000) { runCatching { listNode.performScrollToNode(hasText(all[size])) }.isSuccess }
        // Scrolls to the last row and swipes past it; with all size + 5 rows loaded, no Load more
        // footer may remain.
        listNode.performScrollToNode(hasText(all.last()))
        listNode.performTouchInput { swipeUp() }
        assertFalse(exists("Load more"))
        listNode.performScrollToIndex(0)
        // Back at the top, the header counts every loaded row.
        compose.onNodeWithText("${all.size} numbers ready to import").assertExists()
        assertEquals(all.take(3), shown(all.take(3)))
    }
}
