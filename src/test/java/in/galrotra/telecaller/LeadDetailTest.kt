/*
 * Drives the lead detail screen through Compose test nodes under Robolectric and checks each
 * action against what the office reports back. Each test signs in, picks from the office's own
 * lead data a lead that suits it, opens that lead from the All Leads tab, taps, then polls the
 * office until the change lands. The pick helper answers the platform date and time dialogs. The
 * alarm helpers read the shadow AlarmManager for alarms aimed at FollowUpReceiver. Every wait is
 * bounded at ten seconds, so a change that never arrives fails the test instead of hanging it.
 */
package `in`.galrotra.telecaller

import android.Manifest
import android.app.*
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.LeadStage.DEMO_SCHEDULED
import `in`.galrotra.telecaller.data.LeadStage.LOST
import `in`.galrotra.telecaller.ui.leads.LOST_REASONS
import org.json.JSONArray
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LeadDetailTest {
    /**
     * signIn yields a JSON object whose token field each office query below passes along.
     */
    @get:Rule val office = OfficeStandIn()
    /**
     * The rule starts no activity itself, so every test launches the app through open or launchApp
     * before it looks for nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * This is the prompt shown once a saved stage has a message to offer. The tests use its
     * presence or absence to tell whether an offer is pending.
     */
    private val ask = "Send this message to the lead?"

    /** Lead detail: an opened lead shows its info; stage (and its message), tag and note reach the office. */
    @Test
    fun leadDetailShowsTheLeadAndSavesStageMessageTagAndNote() {
        val token = office.signIn().getString("token")
        // The lead needs at least one tag and a campaign, so the chip and campaignName checks
        // below have text to find.
        val lead = leads(token).first { tagNames(it).isNotEmpty() && !it.isNull("campaignName") }
        val id = lead.getString("id")
        open(lead)
        for (key in listOf("phone", "courseInterest", "campaignName", "adName")) waitFor(hasText(lead.getString(key)))
        waitFor(hasText(tagNames(lead).first()))

        // The stage has a message, so a single tap saves it and then offers that message.
        val stage = stageWithMessage(token, lead)
        click(hasText(stage.label))
        // The stage is saved on the tap, before any message is sent. The office is polled until it
        // reports the new apiValue.
        until { lead(token, id).getString("stage") == stage.apiValue }
        waitFor(hasText(stageMessage(token, id, stage)!!))
        click(hasText("Send") and hasClickAction())
        waitFor(hasText("✓ Message sent!"))

        // The tag must be one the lead lacks, so adding it really changes the office's list. lead
        // is the snapshot taken before any taps.
        val tag = tags(token).first { it.getString("id") !in tagIds(lead) }
        click(hasText("+ Add tag"))
        click(hasText(tag.getString("name")) and hasClickAction())
        until { tag.getString("id") in tagIds(lead(token, id)) }

        val note = "Asked for the fee plan, call back Monday"
        click(hasText("Note"))
        compose.onNode(hasSetTextAction()).performTextInput(note)
        // The send control has no label, so it is found as the node right after the text field.
        click(nextTo(hasSetTextAction()))
        until { note in notes(token, id) }
        waitFor(hasText(note))
    }

    /** Demo waits for a date and Lost for a reason before the stage is saved; Lost has no message. */
    @Test
    fun demoAndLostAreSavedOnlyWithTheirDateAndReason() {
        val token = office.signIn().getString("token")
        // Demo and Lost are excluded, so both stage taps below are real changes.
        val lead = leads(token).first { it.getString("stage") !in listOf(DEMO_SCHEDULED.apiValue, LOST.apiValue) }
        val id = lead.getString("id")
        open(lead)
        click(hasText(DEMO_SCHEDULED.label))
        // Confirm stays disabled until a date is picked.
        compose.onNode(hasText("Confirm")).assertIsNotEnabled()
        val day = tomorrow(10, 0)
        click(hasText("Pick demo date"))
        // dateOnly skips the time dialog, so the 10:00 in day never reaches the screen.
        pick(day, dateOnly = true)
        // Only the yyyy-MM-dd part is matched, as a substring of a longer label.
        waitFor(hasText(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.time), substring = true))
        // Picking a date alone must not save anything, so the office still holds the stage from
        // the first fetch.
        assertEquals(lead.getString("stage"), lead(token, id).getString("stage"))
        click(hasText("Confirm"))
        until { lead(token, id).getString("stage") == DEMO_SCHEDULED.apiValue }
        waitFor(hasText("Confirm"), shown = false)

        click(hasText(LOST.label))
        compose.onNode(hasText("Mark as lost")).assertIsNotEnabled()
        click(hasText("Pick a reason"))
        // Each LOST_REASONS entry is a pair whose second element is the text the list shows.
        click(hasText(LOST_REASONS.first().second))
        // The stage stays DEMO_SCHEDULED until Mark as lost is tapped.
        assertEquals(DEMO_SCHEDULED.apiValue, lead(token, id).getString("stage"))
        click(hasText("Mark as lost"))
        until { lead(token, id).getString("stage") == LOST.apiValue }
        waitFor(hasText("Mark as lost"), shown = false)
        // Lost has no office message, and the app offers no prompt for it.
        assertEquals(null, stageMessage(token, id, LOST))
        compose.onNode(hasText(ask)).assertDoesNotExist()
    }

    /** A typed tag name creates the tag; × takes a tag off; a blank note cannot be sent. */
    @Test
    fun newTagIsCreatedTagIsRemovedAndBlankNoteIsNotSent() {
        val token = office.signIn().getString("token")
        val lead = leads(token).first { tagNames(it).isNotEmpty() }
        val id = lead.getString("id")
        open(lead)
        val name = "Sibling enrolled"
        click(hasText("+ Add tag"))
        compose.onNode(hasSetTextAction() and hasText("New tag")).performTextInput(name)
        click(hasText("+") and hasClickAction())
        // A typed name both attaches the tag to the lead and adds it to the office's tag list.
        until { name in tagNames(lead(token, id)) }
        assertTrue(tags(token).any { it.getString("name") == name })
        waitFor(hasText(name))

        // This tag comes from the earlier snapshot, so it is one the lead had before the new tag
        // was added.
        val gone = tagNames(lead).first()
        // The × is the unlabelled node right after the chip's text.
        click(nextTo(hasText(gone)))
        until { gone !in tagNames(lead(token, id)) }
        waitFor(hasText(gone), shown = false)

        val before = notes(token, id)
        click(hasText("Note"))
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        // Whitespace-only input keeps the send button disabled.
        compose.onNode(nextTo(hasSetTextAction())).assertIsNotEnabled()
        assertEquals(before, notes(token, id))
    }

    /** The stage message stays with the lead it was made for, not the next lead opened. */
    @Test
    fun stageMessageStaysWithItsLead() {
        val token = office.signIn().getString("token")
        // Destructuring needs at least two leads; with fewer, component2 throws.
        val (first, second) = leads(token)
        open(first)
        click(hasText(stageWithMessage(token, first).label))
        waitFor(hasText(ask))
        // The test goes back to the list and opens the second lead without relaunching the app.
        click(hasContentDescription("Back"))
        openFromList(second.getString("name"))
        waitFor(hasText(second.getString("phone")))
        compose.onNode(hasText(ask)).assertDoesNotExist()
    }

    /** With the office gone, each action shows the view model's message, and no alarm is set. */
    @Test
    fun officeFailuresShowTheirMessages() {
        val token = office.signIn().getString("token")
        val lead = leads(token).first { tagNames(it).isNotEmpty() }
        val stage = stageWithMessage(token, lead)
        // This is the name of a tag the lead lacks, used for the add-tag failure.
        val other = tags(token).first { it.getString("id") !in tagIds(lead) }.getString("name")
        open(lead)
        click(hasText(stage.label))
        waitFor(hasText(ask))
        // Destroys each child process whose command line contains office_server and waits for it
        // to exit, so every office call after this fails.
        ProcessHandle.current().children().filter { it.info().commandLine().orElse("").contains("office_server") }
            .forEach { it.destroy(); it.onExit().get() }

        click(hasText("Send") and hasClickAction())
        waitFor(hasText("Could not send the message. Try again."))
        // A failed send keeps the prompt up, so the send can be tried again.
        compose.onNode(hasText(ask)).assertExists()
        // The stage differs from the one just offered and from the lead's stage at fetch, so the
        // tap attempts a save.
        click(hasText(LeadStage.entries.first { it != stage && it.apiValue != lead.getString("stage") }.label))
        waitFor(hasText("Could not update stage. Try again."))
        click(hasText("+ Add tag"))
        click(hasText(other) and hasClickAction())
        waitFor(hasText("Could not add tag. Try again."))
        click(nextTo(hasText(tagNames(lead).first())))
        waitFor(hasText("Could not remove tag. Try again."))
        click(hasText("Select Date"))
        pick(tomorrow(9, 0))
        click(hasText("Schedule"))
        waitFor(hasText("Could not schedule follow-up. Try again."))
        // A failed schedule must leave no follow-up alarm behind.
        assertEquals(null, followUpAlarm())
        click(hasText("Note"))
        compose.onNode(hasSetTextAction()).performTextInput("Not reachable")
        click(nextTo(hasSetTextAction()))
        waitFor(hasText("Could not save the note. Try again."))
    }

    /** Follow-up reminder: a follow-up (lead opened from the bell) is stored and alarmed; its reminder opens the app. */
    @Test
    fun followUpIsStoredAndItsAlarmPostsAReminderThatOpensTheApp() {
        // This grant lets the receiver post the reminder asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val token = office.signIn().getString("token")
        // Takes the overdue lead with the earliest follow-up. minBy throws if no lead is overdue.
        val lead = leads(token).filter { it.getBoolean("nextFollowUpOverdue") }.minBy { it.getLong("nextFollowUpAt") }
        val (id, name) = lead.getString("id") to lead.getString("name")
        launchApp()
        click(hasContentDescription("Overdue follow-ups"))
        click(hasText(name) and hasClickAction())
        val due = tomorrow(10, 30)
        click(hasText("Select Date"))
        pick(due)
        click(hasText("Schedule"))
        // Waits until the office holds the exact millis and an alarm exists. Both happen after the
        // tap, in no fixed order.
        until { lead(token, id).optLong("nextFollowUpAt") == due.timeInMillis && followUpAlarm() != null }
        val alarm = followUpAlarm()!!
        assertEquals(due.timeInMillis, alarm.triggerAtMs)
        // The alarm's PendingIntent keeps the intent it was built from, and that intent carries
        // the lead's id and name.
        val sent = shadowOf(alarm.operation!!).savedIntent
        assertEquals(listOf(id, name), listOf(sent.getStringExtra("lead_id"), sent.getStringExtra("lead_name")))
        val title = sent.getStringExtra("title")!!

        // Fires the alarm's intent by hand. Idling the main looper then lets the receiver post its
        // notification.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val reminder = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(title, reminder.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(name))
        reminder.contentIntent!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the reminder must start MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    /** Rescheduling keeps one alarm per lead; a broadcast naming no lead posts nothing. */
    @Test
    fun rescheduleReplacesTheLeadsAlarmAndBroadcastWithoutLeadIsIgnored() {
        open(leads(office.signIn().getString("token")).first())
        // Both passes use the same lead. The second pass is a reschedule, so the button label may
        // change.
        for (due in listOf(tomorrow(11, 0), tomorrow(16, 45))) {
            click(hasText("Follow-up"))
            pick(due)
            click(hasText("Schedule") or hasText("Reschedule"))
            // Exactly one follow-up alarm must remain, at the latest due time. After the second
            // pass, this shows that the 11:00 alarm was replaced.
            until { alarms().filter { isFollowUp(it) }.map { it.triggerAtMs } == listOf(due.timeInMillis) }
        }
        // This broadcast has a title but no lead_id.
        app.sendBroadcast(Intent(app, FollowUpReceiver::class.java).putExtra("title", "No lead"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
    }

    /**
     * Returns the objects of the response's data array; the first element of the call's pair is
     * ignored.
     */
    private fun get(path: String, token: String): List<JSONObject> =
        objects(office.call("GET", path, token).second.getJSONArray("data"))
    private fun leads(token: String) = get("/v1/telecaller/leads", token)
    /**
     * Refetches every lead on each call. single throws if no lead, or more than one, has the id.
     */
    private fun lead(token: String, id: String) = leads(token).single { it.getString("id") == id }
    private fun tags(token: String) = get("/v1/telecaller/tags", token)
    private fun tagIds(lead: JSONObject) = tagField(lead, "id")
    private fun tagNames(lead: JSONObject) = tagField(lead, "name")
    private fun tagField(lead: JSONObject, key: String) = objects(lead.getJSONArray("tags")).map { it.getString(key) }
    private fun objects(a: JSONArray) = (0 until a.length()).map { a.getJSONObject(it) }
    private fun notes(token: String, id: String) = get("/v1/telecaller/leads/$id/notes", token).map { it.getString("content") }
    /**
     * Returns null when the office's message field is JSON null, as it is for Lost.
     */
    private fun stageMessage(token: String, id: String, stage: LeadStage) =
        office.call("GET", "/v1/telecaller/leads/$id/stage-message?stage=${stage.apiValue}", token).second
            .let { if (it.isNull("message")) null else it.getString("message") }

    /** A stage the lead is not in, saved at one tap, that has a message to send. */
    private fun stageWithMessage(token: String, lead: JSONObject) = LeadStage.entries.first {
        // Demo and Lost are skipped because each needs a date or a reason before saving. The
        // office is asked about each remaining stage in entry order, and first throws if none has
        // a message.
        it.apiValue != lead.getString("stage") && it != DEMO_SCHEDULED && it != LOST && stageMessage(token, lead.getString("id"), it) != null
    }

    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    /**
     * An alarm counts as a follow-up only if its PendingIntent targets FollowUpReceiver. Alarms
     * without an operation never match.
     */
    private fun isFollowUp(a: org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm) =
        a.operation?.let { shadowOf(it).savedIntent.component?.className } == FollowUpReceiver::class.java.name
    /**
     * Returns null when no follow-up alarm is set.
     */
    private fun followUpAlarm() = alarms().filter { isFollowUp(it) }.minByOrNull { it.triggerAtMs }

    /**
     * Seconds and millis are zeroed so the value equals what the app stores from the dialogs. For
     * example, tomorrow(10, 30) is the next day at 10:30:00.000 local time.
     */
    private fun tomorrow(hour: Int, minute: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /** Answers the date dialog with [at] and, unless [dateOnly], the time dialog that follows it. */
    private fun pick(at: Calendar, dateOnly: Boolean = false) {
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // Sets the date, then presses the positive button as a user would.
            updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH]); getButton(BUTTON_POSITIVE).performClick()
        }
        // Lets the app react to the date, which is when the time dialog appears.
        shadowOf(Looper.getMainLooper()).idle()
        if (dateOnly) return
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]); getButton(BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the app and opens [lead] from the All Leads tab. */
    private fun open(lead: JSONObject) {
        launchApp()
        // Matching the Tab role keeps other "All Leads" text from being chosen.
        click(hasText("All Leads") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
        openFromList(lead.getString("name"))
    }

    private fun openFromList(name: String) {
        waitFor(hasText(name))
        // Scrolls the vertical list until the row is composed, since rows off screen may not exist
        // as nodes yet.
        compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(hasText(name))
        click(hasText(name) and hasClickAction())
        // The lead is open once the Lead Details heading shows.
        waitFor(hasText("Lead Details"))
    }

    /** The node after [m]'s among its siblings: the unlabelled button beside a field or chip. */
    private fun nextTo(m: SemanticsMatcher): SemanticsMatcher {
        waitFor(m)
        val node = compose.onNode(m).fetchSemanticsNode()
        val siblings = node.parent!!.children
        // The matched node must not be the last of its siblings; if it is, index + 1 is out of
        // range and this throws.
        val next = siblings[siblings.indexOfFirst { it.id == node.id } + 1].id
        // The matcher is tied to the node id captured now, so it goes stale if the screen rebuilds
        // that node.
        return SemanticsMatcher("next to ${m.description}") { it.id == next }
    }

    private fun click(m: SemanticsMatcher) {
        waitFor(m)
        // The scroll is attempted and any failure ignored, because nodes outside a scrollable
        // container cannot scroll.
        compose.onNode(m).apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    /** compose.waitUntil alone does not let the main looper run; this does. */
    private fun until(c: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); c() }
    /**
     * With shown = false, this waits for the node to disappear.
     */
    private fun waitFor(m: SemanticsMatcher, shown: Boolean = true) =
        compose.waitUntil(10_000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() == shown }
}
