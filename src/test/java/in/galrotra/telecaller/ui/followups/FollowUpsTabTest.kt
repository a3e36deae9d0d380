/*
 * Checks the Follow-ups tab in two ways. A full-app test rebuilds the expected sections from the
 * server's lead list and compares them with the screen text. Two pure tests pin FollowUps.group
 * and FollowUps.whenLabel with fixed times. The expected grouping drops spam, duplicate, enrolled
 * and lost leads and leads without nextFollowUpAt, sorts soonest first and splits at the local
 * midnights that start and end today.
 */
package `in`.galrotra.telecaller.ui.followups

import android.os.Looper
import androidx.compose.ui.semantics.*
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import `in`.galrotra.telecaller.*
import `in`.galrotra.telecaller.data.*
import java.time.*
import java.util.Locale
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Follow-ups tab, on a tall phone. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h3000dp")
class FollowUpsTabTest {
    @get:Rule val office = OfficeStandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Matches only nodes with the Tab role, so a heading with the same text is not clicked.
     */
    private fun tab(label: String) = hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
    private fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        // Each poll moves the main looper clock 50 ms so that delayed UI work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun followUpsTabGroupsOverdueTodayAndUpcomingAndOpensALead() {
        val token = office.signIn().getString("token")
        val data = office.call("GET", "/v1/telecaller/leads", token).second.getJSONArray("data")
        val dated = (0 until data.length()).map(data::getJSONObject)
            .filter { it.getString("stage") !in setOf("spam", "duplicate", "enrolled", "lost") && !it.isNull("nextFollowUpAt") }
            .sortedBy { it.getLong("nextFollowUpAt") }
        val zone = ZoneId.systemDefault()
        // start and end bound today as a half-open range in the system zone: start is included and
        // end is not.
        val start = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli()
        val end = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        val sections = listOf(
            "Overdue" to dated.filter { it.getLong("nextFollowUpAt") < start },
            "Due today" to dated.filter { it.getLong("nextFollowUpAt") in start until end },
            "Upcoming" to dated.filter { it.getLong("nextFollowUpAt") >= end },
        ).filter { it.second.isNotEmpty() }
        // Each section gives its heading, such as "Due today (2)", followed by its lead names in
        // order.
        val expected = sections.flatMap { (title, leads) -> listOf("$title (${leads.size})") + leads.map { it.getString("name") } }

        launchApp()
        compose.onNode(tab("Follow-ups")).performClick()
        waitFor(expected.first())
        // Keeping only the expected lines in screen order checks both what is shown and its order.
        assertEquals(expected, compose.screenText().lines().filter { it in expected })

        // The last name belongs to the latest lead in the last non-empty section.
        val name = expected.last()
        compose.onNode(hasText(name) and hasClickAction()).performClick()
        waitFor("Lead Details")
        assertTrue(compose.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun groupSplitsAtTheTwoMidnightsSoonestFirstAndLeavesOutDoneLeadsAndLeadsWithoutAFollowUp() {
        val start = 1_750_000_000_000L
        // One day of 86,400,000 ms after start.
        val end = start + 86_400_000L
        fun lead(id: String, at: Long?, stage: LeadStage = LeadStage.NEW) = TelecallerLead(id, id, null, stage, null, at, false, null)
        val leads = listOf(
            lead("late", end - 1), lead("next", end), lead("first", start), lead("old", start - 1), lead("none", null),
            lead("won", start - 5, LeadStage.ENROLLED), lead("lost", end + 5, LeadStage.LOST), lead("later", end + 10), lead("older", start - 100),
        )
        val groups = FollowUps.group(leads, start, end)
        // Overdue holds times before start, soonest first; the enrolled lead and the lead without
        // a time are left out.
        assertEquals(listOf("older", "old"), groups.overdue.map { it.id })
        // end - 1 still counts as today, while end itself is upcoming.
        assertEquals(listOf("first", "late"), groups.today.map { it.id })
        // The lost lead is dropped even though its time falls in the upcoming range.
        assertEquals(listOf("next", "later"), groups.upcoming.map { it.id })
    }

    @Test
    fun whenLabelCountsCalendarDaysAndShowsTheYearOnlyForAnotherYear() {
        val zone = ZoneId.of("Asia/Kolkata")
        // now is ten minutes before midnight in the given zone.
        val now = ZonedDateTime.of(2025, 5, 12, 23, 50, 0, 0, zone)
        fun label(at: ZonedDateTime) = FollowUps.whenLabel(at.toInstant().toEpochMilli(), now.toInstant().toEpochMilli(), zone, Locale.US)
        // Twenty minutes later falls on the next calendar day, so it reads Tomorrow.
        assertEquals("Tomorrow, 12:10 AM", label(now.plusMinutes(20)))
        assertEquals("Yesterday, 11:55 PM", label(now.minusDays(1).plusMinutes(5)))
        // A time in another year is the only case that shows the year.
        assertEquals("3 Jan 2026, 9:00 AM", label(ZonedDateTime.of(2026, 1, 3, 9, 0, 0, 0, zone)))
    }
}
