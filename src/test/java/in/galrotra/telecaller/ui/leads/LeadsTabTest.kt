/*
 * Tests the All Leads tab against OfficeStandIn. Expected lists, counts and search results come
 * from the server's own leads and students endpoints, and visible() holds the rule that spam and
 * duplicate leads never show. Two tests drive the full app through stage and tag filters, the stat
 * cards and search. A third checks the student-search messages for a second login, a fourth calls
 * LeadsApi directly, and the last pins the pure matching and filtering on hand-built leads.
 */
package `in`.galrotra.telecaller.ui.leads

import android.os.Looper
import androidx.compose.ui.semantics.*
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import `in`.galrotra.telecaller.*
import `in`.galrotra.telecaller.data.*
import java.net.URLEncoder
import java.time.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The All Leads tab, on a phone big enough to lay out the whole list and all four stat cards. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w600dp-h3000dp")
class LeadsTabTest {
    @get:Rule val office = OfficeStandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * All leads under "data" for this token, in server order, hidden stages included.
     */
    private fun officeLeads(token: String): List<JSONObject> =
        office.call("GET", "/v1/telecaller/leads", token).second.getJSONArray("data").let { a -> (0 until a.length()).map(a::getJSONObject) }
    private fun JSONObject.visible() = getString("stage") !in setOf("spam", "duplicate")
    private fun JSONObject.name() = getString("name")
    /**
     * Matches a tag by its id, not its name.
     */
    private fun JSONObject.hasTag(id: String) = getJSONArray("tags").let { t -> (0 until t.length()).any { t.getJSONObject(it).getString("id") == id } }
    private fun students(token: String, q: String) = office.call("GET", "/v1/telecaller/students?q=" + URLEncoder.encode(q, "UTF-8"), token).second
    private fun role(r: Role) = SemanticsMatcher.expectValue(SemanticsProperties.Role, r)
    private fun openTab(label: String) = compose.onNode(hasText(label) and role(Role.Tab)).performClick()
    private fun press(label: String) = compose.onNode(hasText(label) and role(Role.Button)).performScrollTo().performClick()
    private fun type(q: String) = compose.onNode(hasSetTextAction()).performTextReplacement(q)
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Waits for [text], moving the looper clock that the student search's debounce waits on. */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(timeoutMillis = 10_000) {
        // Each poll moves the main looper 50 ms, so a debounced search fires while the wait is
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Every lead, hidden or not, must be shown exactly when it is in expected; the lead's name is
     * the failure message.
     */
    private fun assertListShows(all: List<JSONObject>, expected: List<JSONObject>) =
        all.forEach { assertEquals(it.name(), it in expected, shows(it.name())) }

    @Test
    fun allLeadsTabListsCountsFiltersByStageAndOpensALead() {
        val all = officeLeads(office.signIn().getString("token"))
        val leads = all.filter { it.visible() }
        launchApp()
        openTab("All Leads")
        waitFor(leads.first().name())
        assertListShows(all, leads)

        val zone = ZoneId.systemDefault()
        val start = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli()
        val end = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        // Follow-up times of leads not enrolled or lost; the Follow-ups and Overdue cards count
        // from these.
        val dated = leads.filter { it.getString("stage") !in setOf("enrolled", "lost") && !it.isNull("nextFollowUpAt") }
            .map { it.getLong("nextFollowUpAt") }
        fun count(stage: String) = leads.count { it.getString("stage") == stage }
        val text = compose.screenText()
        // Each card is expected as its number, a newline, its label and a newline, for example
        // "12\nTotal Leads\n".
        listOf(
            leads.size to "Total Leads", count("contacted") to "Contacted", count("demo_scheduled") to "Demo Sched.",
            count("enrolled") to "Converted", count("new") to "New Leads", dated.count { it in start until end } to "Follow-ups",
            count("demo_scheduled") to "Demos", dated.count { it < start } to "Overdue",
        ).forEach { (n, label) -> assertTrue("$n $label in\n$text", text.contains("$n\n$label\n")) }

        // press scrolls to the button before clicking it.
        press("Qualified")
        val qualified = leads.filter { it.getString("stage") == "qualified" }
        // Lets the filtered list recompose before it is checked.
        compose.waitForIdle()
        assertListShows(all, qualified)

        compose.onNode(hasText(qualified.first().name()) and hasClickAction()).performClick()
        waitFor("Lead Details")
        assertTrue(shows(qualified.first().name()))
    }

    @Test
    fun tagFilterAndSearchNarrowTheListAndSearchFindsStudents() {
        val token = office.signIn().getString("token")
        val all = officeLeads(token)
        val leads = all.filter { it.visible() }
        // The first tag of the first lead that has any tag.
        val tag = leads.first { it.getJSONArray("tags").length() > 0 }.getJSONArray("tags").getJSONObject(0)
        val tagged = leads.filter { it.hasTag(tag.getString("id")) }
        launchApp()
        openTab("All Leads")
        waitFor(leads.first().name())

        press(tag.getString("name"))
        compose.waitForIdle()
        assertListShows(all, tagged)

        // A search ignores the tag filter: an untagged lead's digits, spaced.
        val digits = leads.first { it !in tagged }.getString("phone").filter(Char::isDigit).takeLast(5)
        type(digits.take(2) + " " + digits.drop(2))
        waitFor("No students match your search.")
        // The server finds no student for these digits, which matches the empty-students message.
        assertEquals(0, students(token, digits).getJSONArray("data").length())
        // The lead list is narrowed by digits alone, ignoring the tag filter.
        assertListShows(all, leads.filter { it.getString("phone").filter(Char::isDigit).contains(digits) })

        // The first four characters of the first student found for "a".
        val q = students(token, "a").getJSONArray("data").getJSONObject(0).getString("name").take(4)
        val found = students(token, q).getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("name") } }
        type(q)
        found.forEach { waitFor(it) }
        assertTrue(found.isNotEmpty())
        // Leads whose name contains q, ignoring case.
        assertListShows(all, leads.filter { it.name().contains(q, ignoreCase = true) })

        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.waitForIdle()
        // Clearing the search brings the tag filter back.
        assertListShows(all, tagged)
    }

    @Test
    fun studentSearchAsksForTwoLettersAndSaysWhenTheLoginMayNotSeeStudents() {
        val token = office.signIn("anita@metro.example", "metro789").getString("token")
        val name = officeLeads(token).first { it.visible() }.name()
        launchApp()
        openTab("All Leads")
        waitFor(name)
        // A single letter only prompts for more.
        type(name.take(1))
        waitFor("Type at least 2 letters to search students.")
        type(name.take(2))
        // The server says this login may not see students.
        assertFalse(students(token, name.take(2)).getBoolean("allowed"))
        waitFor("Your login cannot see students", substring = true)
        // The lead list still shows the lead while students are refused.
        assertTrue(shows(name))
    }

    @Test
    fun leadsApiDropsHiddenStagesTellsTheDealerAndReportsA401() {
        // With no saved login, each call returns Unauthorized.
        assertSame(LeadsResult.Unauthorized, LeadsApi.fetchMyLeads(app))
        // An unknown token also yields Unauthorized from the leads, students and notes calls.
        AuthStore.saveLogin(app, "no-such-token", "ten-sunrise", "Sunrise Academy", "Nobody")
        assertSame(LeadsResult.Unauthorized, LeadsApi.fetchMyLeads(app))
        assertSame(StudentSearchResult.Unauthorized, LeadsApi.searchStudents(app, "Adi"))
        assertSame(NotesResult.Unauthorized, LeadsApi.getNotes(app, "lead-e1"))

        val all = officeLeads(office.signIn("anita@metro.example", "metro789").getString("token"))
        val leads = all.filter { it.visible() }
        val got = LeadsApi.fetchMyLeads(app) as LeadsResult.Ok
        // This login is flagged as a dealer, and its hidden-stage leads are dropped.
        assertTrue(got.dealer && leads.size < all.size)
        assertEquals(leads.map { it.getString("id") }, got.leads.map { it.id })
        // Follow-up times match in order, with null kept where the server has none.
        assertEquals(leads.map { if (it.isNull("nextFollowUpAt")) null else it.getLong("nextFollowUpAt") }, got.leads.map { it.nextFollowUpAtMillis })
    }

    @Test
    fun searchMatchesNamesOrThreeDigitsAndFiltersHoldOnlyOutsideASearch() {
        val hot = LeadTag("tag-hot", "Hot lead", "#E53935")
        fun lead(id: String, name: String, phone: String?, stage: LeadStage, vararg tags: LeadTag) =
            TelecallerLead(id, name, phone, stage, null, null, false, null, tags = tags.toList())
        val a = lead("a", "Aarav Mehta", "+91 98765 43210", LeadStage.NEW, hot)
        val b = lead("b", "Diya Patel", null, LeadStage.ENROLLED)
        // The same tag id with a different name and colour; tag filtering must still match it.
        val c = lead("c", "Kabir Singh", "9812345670", LeadStage.CONTACTED, LeadTag("tag-hot", "Renamed", ""))
        val leads = listOf(a, b, c)
        // Surrounding spaces are trimmed and case is ignored.
        assertEquals(listOf(a), leads.matching("  aaRAV "))
        // Spaces in the query are ignored when matching digits.
        assertEquals(listOf(a), leads.matching("98 765"))
        // Two digits are too few to match a phone.
        assertEquals(emptyList<TelecallerLead>(), leads.matching("43"))
        // Three digits match anywhere in the phone's digits.
        assertEquals(listOf(a), leads.matching("543"))
        // A blank query returns every lead.
        assertEquals(leads, leads.matching("  "))

        // CONVERTED keeps only enrolled leads.
        val state = LeadsUiState(leads = leads, filter = LeadFilter.CONVERTED)
        assertEquals(listOf(b), state.filteredLeads)
        assertEquals(listOf(a, c), state.copy(filter = LeadFilter.ALL, tagFilter = hot).filteredLeads)
        // A blank query counts as no search, so both the stage filter and the tag filter still
        // apply.
        assertEquals(listOf(c), state.copy(filter = LeadFilter.CONTACTED, tagFilter = hot, query = " ").filteredLeads)
        // A non-blank query overrides the LOST filter and the tag filter.
        assertEquals(listOf(b), state.copy(filter = LeadFilter.LOST, tagFilter = hot, query = "diya").filteredLeads)
    }
}
