/*
 * Shows the detail view of one lead as a Compose screen: a top bar with back, dial and an overflow
 * menu, a LazyColumn with the lead header, stage stepper, stage pickers, message cards, the
 * follow-up card, a tab bar and the selected tab's rows, and a fixed action bar underneath. Picks
 * that live only on screen, such as the pending stage, follow-up date and time, note text and
 * selected tab, are remembered holders created in LeadDetailScreen and handed to helpers that read
 * and write them through small accessor functions. Lead data, busy and error flags, notes, call
 * history and the pending message come from the view model's state flow, and user actions go back
 * as calls on the view model. Scheduling a follow-up runs in order: a date dialog, then a time
 * dialog, then Schedule joins both into epoch milliseconds for the view model.
 */
package `in`.galrotra.telecaller.ui.leads

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import `in`.galrotra.telecaller.CallRecord
import `in`.galrotra.telecaller.CallTypeMapper
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.LeadTag
import `in`.galrotra.telecaller.data.StageLabels
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.components.LocalDealer
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.positiveSoft
import `in`.galrotra.telecaller.ui.theme.surface
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textPrimary
import `in`.galrotra.telecaller.ui.theme.textSecondary

// Lost reasons: key = stored value, label = display text.
val LOST_REASONS: List<Pair<String, String>> = listOf(
    "joined_competitor" to "Joined competitor",
    "budget_issue"      to "Budget issue",
    "not_interested"    to "Not interested",
    "could_not_contact" to "Could not contact",
    "admission_closed"  to "Admission closed",
    "other"             to "Other",
)

/**
 * Tab titles in index order. The when branches in LeadDetailScreen (0 overview, 1 form responses,
 * 2 activity, 3 notes) and the Note button's index 3 depend on this order, so reordering the list
 * means changing those indices too.
 */
val DETAIL_TABS = listOf("Overview", "Form Response", "Activity", "Notes")

// ─── Main screen ──────────────────────────────────────────────────────────────

@Composable
fun LeadDetailScreen(
    lead: TelecallerLead,
    vm: LeadDetailViewModel,
    onStageChange: (LeadStage) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is needed by the dial intent and by the date and time dialogs, which are plain
    // platform dialogs rather than composables.
    val context = LocalContext.current
    // Collected only while the lifecycle is at least STARTED. The State object itself, not its
    // value, is passed to the item helpers, so each helper reads the latest value when it
    // recomposes.
    val uiState = vm.state.collectAsStateWithLifecycle()

    // Local UI state
    val pendingStage       = remember { mutableStateOf<LeadStage?>(null) }
    // These holders and pendingStage above use remember, not rememberSaveable, so every pick
    // resets when the screen leaves composition or the activity is recreated; they are passed as
    // holders so helpers can write them.
    val pendingDemoDate    = remember { mutableStateOf<String?>(null) }
    val lostReasonMenuOpen = remember { mutableStateOf(false) }
    val pendingLostReason  = remember { mutableStateOf<String?>(null) }
    // Only the day of this Calendar matters, because onSchedule replaces its hour, minute, second
    // and millisecond.
    val followUpDate       = remember { mutableStateOf<Calendar?>(null) }
    // Holds the hour in 0..23 and the minute, as the time dialog reports them even in its 12-hour
    // mode; null until a time is picked.
    val followUpTime       = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Delegated with by, so notesTab gets the plain string plus a setter lambda instead of the
    // holder.
    var noteText           by remember { mutableStateOf("") }
    // Index into DETAIL_TABS, starting on Overview.
    val tab                = remember { mutableIntStateOf(0) }
    val moreMenuOpen       = remember { mutableStateOf(false) }

    // Keyed on the lead id, so it runs once when the screen opens and again only if a different
    // lead is passed in; recomposition alone does not rerun it.
    LaunchedEffect(lead.id) { vm.onLeadOpened(lead.id, lead.phone) }
    // A follow-up stored on the office reloads the lead list, so the card and the Follow-ups tab show it.
    LaunchedEffect(uiState.value.followUpScheduled) { if (uiState.value.followUpScheduled) onStageChange(lead.stage) }

    Column(modifier.fillMaxSize()) {
        // TopBar
        Row(
            Modifier.fillMaxWidth().background(bluePrimary).padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back", tint = Color.White) }
            Text(
                text = "Lead Details", modifier = Modifier.weight(1f), color = Color.White,
                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge,
            )
            // Disabled when the phone is null or blank, the same rule as the WhatsApp menu item
            // and the bottom Call button.
            IconButton(onClick = { callLead(lead, context) }, enabled = !lead.phone.isNullOrBlank()) {
                Icon(Icons.Default.Phone, "Call", tint = Color.White)
            }
            Box {
                // The icon and the menu share a Box so the menu anchors to the icon; moreMenuOpen
                // is reset on dismiss and by the Call item before dialing.
                IconButton(onClick = { moreMenuOpen.value = true }) { Icon(Icons.Default.MoreVert, "More", tint = Color.White) }
                DropdownMenu(expanded = moreMenuOpen.value, onDismissRequest = { moreMenuOpen.value = false }) {
                    DropdownMenuItem(
                        text = { Text("Call") },
                        onClick = { moreMenuOpen.value = false; callLead(lead, context) },
                    )
                    // The click handler is built by MoreMenuWhatsAppAction from the menu flag, the
                    // lead and the context.
                    DropdownMenuItem(
                        text = { Text("WhatsApp") },
                        onClick = MoreMenuWhatsAppAction(moreMenuOpen, lead, context),
                        enabled = !lead.phone.isNullOrBlank(),
                    )
                }
            }
        }

        // weight(1f) gives the list all height left between the top bar and the action bar, so
        // only the list scrolls and both bars stay in place.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {

            // Header
            item { LeadInfoItem(lead, uiState, vm, onStageChange)(this) }

            // The view model's last error, if any
            uiState.value.error?.let { err ->
                item { Text(err, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = danger) }
            }

            // Stage buttons
            item { StageStepperItem(lead, uiState, vm, pendingStage, pendingDemoDate, pendingLostReason, onStageChange)(this) }

            // Demo date picker
            if (pendingStage.value == LeadStage.DEMO_SCHEDULED) {
                // Only one picker appears, chosen by pendingStage: DEMO_SCHEDULED shows the demo
                // date picker, LOST shows the lost-reason picker, and any other value or null
                // shows neither.
                item { DemoDatePickerItem(context, pendingDemoDate, vm, lead, onStageChange, pendingStage, uiState) }
            }

            // Lost reason picker
            else if (pendingStage.value == LeadStage.LOST) {
                // Chained to the branch above by else, so this picker is added only when
                // pendingStage is LOST.
                item { LostReasonPickerItem(lostReasonMenuOpen, pendingLostReason, vm, lead, onStageChange, pendingStage, uiState).apply { invoke() } }
            }

            // Pending auto-message
            uiState.value.pendingMessage?.let { msg ->
                item { pendingMessageItem(lead, msg, vm, uiState) }
            }
            // "Message sent!" confirmation
            if (uiState.value.messageSent) {
                // Shown for as long as the view model keeps messageSent true.
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFF2ECC71).copy(alpha = 0.15f)),
                    ) { Text("✓ Message sent!", Modifier.padding(12.dp), color = Color(0xFF2ECC71), fontWeight = FontWeight.Bold) }
                }
            }

            // Follow-up calendar + time
            item { followUpItem(lead, followUpDate, followUpTime, uiState, context, vm, tab) }

            // Tab bar
            item { tabSelectorItem(tab) }

            // Expanded tab content
            when (tab.intValue) {
                // Only the selected tab adds rows, so the other tabs' items leave the list; an
                // index outside 0..3 adds none.
                0 -> overviewTab(lead)
                1 -> formResponseTab(lead)
                2 -> activityTab(uiState.value.callHistory)
                // The note text and its setter come from this screen's state, so a typed note
                // survives switching tabs while the screen stays composed.
                3 -> notesTab(uiState.value, lead, noteText, { noteText = it }, vm)
            }

            item { Spacer(Modifier.height(80.dp)) }
        }

        // Action bar: Note, Follow-up, Call
        // Note button switches to the Notes tab
        Row(
            Modifier.fillMaxWidth().background(surface).padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // 3 is the index of "Notes" in DETAIL_TABS.
            OutlinedButton(onClick = { tab.intValue = 3 /* Notes tab */ }, modifier = Modifier.weight(1f)) {
                Icon(Icons.Default.Edit, null); Spacer(Modifier.width(4.dp)); Text("Note")
            }
            // The picker receives the state holders, so it can switch tabs and store the chosen
            // date and time on its own.
            OutlinedButton(
                onClick = { openFollowUpPicker(context, tab, followUpDate, followUpTime) },
                modifier = Modifier.weight(1f),
            ) {
                Icon(Icons.Default.Event, null); Spacer(Modifier.width(4.dp))
                Text("Follow-up")
            }
            // The call button gets weight 1.2 against 1 for each outlined button, so it is
            // slightly wider than either.
            Button(
                onClick = { callLead(lead, context) },
                modifier = Modifier.weight(1.2f),
                enabled = !lead.phone.isNullOrBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = bluePrimary),
            ) {
                Icon(Icons.Default.Phone, null); Spacer(Modifier.width(4.dp))
                Text("Call")
            }
        }
    }
}

/**
 * The accessors in this group only read or write value or intValue. A read made during composition
 * still subscribes the caller to the state, so passing holders through these functions keeps
 * recomposition working.
 */
private fun readStage(state: MutableState<LeadStage>): LeadStage {
    return state.value
}

internal fun readText(state: MutableState<String>): String {
    return state.value
}

internal fun readVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writeVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readNote(state: MutableState<String>): String {
    return state.value
}

internal fun readFollowUpDate(state: MutableState<Calendar?>): Calendar? {
    return state.value
}

internal fun readFollowUpTime(state: MutableState<Pair<Int, Int>?>): Pair<Int, Int>? {
    return state.value
}

private fun readDateLabel(state: MutableState<String>): String {
    return state.value
}

internal fun readSelected(state: MutableIntState): Int {
    return state.intValue
}

private fun readExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writeExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the user,
 * so no call permission is used; the URI is "tel:" plus the stored phone as is.
 */
private fun callLead(lead: TelecallerLead, context: Context) {
    val phone = lead.phone
    if (phone == null) return
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)))
}

/**
 * Opens the date dialog first and, from its callback, the time dialog, writing each pick into the
 * passed holders. It is called by the action bar's Follow-up button and by the follow-up card's
 * date actions.
 */
private fun openFollowUpPicker(
    context: Context,
    tab: MutableIntState,
    date: MutableState<Calendar?>,
    time: MutableState<Pair<Int, Int>?>
) {
    // Sets tab to 0 before a custom date is chosen.
    writeSelected(tab, 0)
    // Opens on the previously picked day, or on today when none is stored.
    val existing = readFollowUpDate(date) ?: Calendar.getInstance()
    val year: Int = existing.get(Calendar.YEAR)
    // Calendar months are zero-based, and DatePickerDialog takes and returns the same zero-based
    // month, so no adjustment is needed either way.
    val month: Int = existing.get(Calendar.MONTH)
    val dayOfMonth: Int = existing.get(Calendar.DAY_OF_MONTH)
    // The lambda's year, month and dayOfMonth parameters shadow the outer values and carry the
    // user's pick.
    val datePickerDialog = DatePickerDialog(
        context,
        { datePicker, year, month, dayOfMonth ->
            val newDate = Calendar.getInstance()
            // getInstance starts at the present moment and set changes only year, month and day,
            // so newDate keeps the current clock time until onSchedule overwrites the time fields.
            newDate.set(year, month, dayOfMonth)
            writeFollowUpDate(date, newDate)
            val now = Calendar.getInstance()
            val currentTime = readFollowUpTime(time)
            // Defaults to the previously chosen time, else the current time, on a 12-hour clock.
            // The time dialog opens only after a date is picked. Cancelling it leaves the new date
            // stored and the earlier time unchanged.
            TimePickerDialog(
                context,
                { tp, hour, min ->
                    writeFollowUpTime(time, Pair(hour, min))
                },
                (currentTime?.first) ?: now.get(Calendar.HOUR_OF_DAY),
                (currentTime?.second) ?: now.get(Calendar.MINUTE),
                false
            ).show()
        },
        year,
        month,
        dayOfMonth
    )
    // Days before today are disabled in the picker; today itself stays selectable.
    datePickerDialog.getDatePicker().setMinDate(java.lang.System.currentTimeMillis())
    datePickerDialog.show()
}

// wa.me links take the number as digits only
internal fun openWhatsApp(lead: TelecallerLead, context: Context) {
    // Returns without effect when there is no phone.
    val phone = lead.phone
    if (phone == null) return
    // Keeps only digits, dropping a leading plus, spaces, brackets and dashes, so "+1 (555)
    // 010-2345" becomes "15550102345".
    val digits = phone.filter { c -> c.isDigit() }
    if (digits == null) return
    try {
        // Any exception from startActivity, such as no app handling the link, is swallowed, so the
        // tap then does nothing visible.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + digits)))
    } catch (_: Exception) {
    }
}

/**
 * Draws one tag as a rounded pill in the tag's own color with a remove button; LeadInfoCard passes
 * enabled as false while a tag change is saving.
 */
@Composable
private fun TagChip(tag: LeadTag, onRemove: () -> Unit, enabled: Boolean) {
    // Falls back to the secondary text color when the tag's color string can't be parsed.
    val color = try {
        // parseColor reads forms such as "#RRGGBB" or "#AARRGGBB" and throws for anything else;
        // the catch takes any exception.
        Color(android.graphics.Color.parseColor(tag.color))
    } catch (e: Exception) {
        textSecondary
    }
    // A 999.dp corner radius exceeds half the pill's height, so both ends are fully rounded; the
    // fill is the tag color at 15% opacity.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(start = 10.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            tag.name,
            color = color,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
        // Calls onRemove directly on tap, with no confirmation step.
        IconButton(
            onClick = onRemove,
            enabled = enabled,
            modifier = Modifier.size(20.dp).padding(start = 4.dp),
        ) {
            Text("×", color = color, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/**
 * A small rounded pill with one line of muted text, used for the lead's ad source labels.
 */
@Composable
private fun SourcePill(text: String) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(surface)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        Text(text, color = textSecondary, style = MaterialTheme.typography.labelSmall)
    }
}

// Stage stepper: a horizontally scrolling row with one button per lead stage,
// the current stage filled in and the others outlined, each calling onPick when tapped.

@Composable
internal fun StageStepper(lead: TelecallerLead, busy: Boolean, onPick: (LeadStage) -> Unit) {
    // The dealer from the composition local is passed to StageLabels.label for each button's text.
    val dealer = LocalDealer.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Buttons follow LeadStage declaration order. The current stage is filled but still
        // tappable and passes itself to onPick, and all buttons are disabled while busy.
        LeadStage.entries.forEach { stage ->
            if (stage == lead.stage) {
                Button(
                    onClick = { onPick(stage) },
                    enabled = !busy,
                    colors = ButtonDefaults.buttonColors(containerColor = bluePrimary),
                ) { Text(StageLabels.label(stage, dealer)) }
            } else {
                OutlinedButton(onClick = { onPick(stage) }, enabled = !busy) {
                    Text(StageLabels.label(stage, dealer))
                }
            }
        }
    }
}

/**
 * Shows the lead's stored next follow-up and the in-progress date and time picks. It holds no
 * state of its own and reports taps through its three callbacks.
 */
@Composable
private fun NextFollowUpCard(
    lead: TelecallerLead,
    followUpDate: Calendar?,
    followUpTime: Pair<Int, Int>?,
    busy: Boolean,
    scheduled: Boolean,
    onPickDate: () -> Unit,
    onPickTime: () -> Unit,
    onSchedule: () -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = blueSoft),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.CalendarMonth, null, modifier = Modifier.size(18.dp), tint = bluePrimary)
                Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
                    Text("Next Follow-up", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    // Formats the stored epoch millis in the device's default time zone with
                    // Locale.US, so a follow-up at 14:05 shows its time as "2:05 PM"; null shows
                    // "None scheduled".
                    Text(
                        lead.nextFollowUpAtMillis
                            ?.let { SimpleDateFormat("d MMM yyyy, h:mm a", Locale.US).format(Date(it)) }
                            ?: "None scheduled",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The edit icon runs onPickDate, the same action as the date button below, so it
                // opens the date dialog and then the time dialog.
                IconButton(onClick = onPickDate) {
                    Icon(Icons.Filled.Edit, null)
                }
            }
            Row(
                modifier = Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedButton(onClick = onPickDate, enabled = !busy) {
                    // Shows the picked day in the header's day-month-year pattern, without a time.
                    Text(followUpDate?.let { SimpleDateFormat("d MMM yyyy", Locale.US).format(it.time) } ?: "Select Date")
                }
                OutlinedButton(onClick = onPickTime, enabled = !busy) {
                    // The stored hour is 0..23, so a 2:05 PM pick from the 12-hour dialog reads
                    // "14:05" here.
                    Text(followUpTime?.let { "%02d:%02d".format(it.first, it.second) } ?: "Select Time")
                }
                // Enabled only when both a date and a time are picked and the view model is not
                // busy.
                Button(
                    enabled = followUpDate != null && followUpTime != null && !busy,
                    onClick = onSchedule,
                    colors = ButtonDefaults.buttonColors(containerColor = bluePrimary),
                ) {
                    // Only the label changes with the scheduled flag; the same onSchedule runs
                    // either way.
                    Text(if (scheduled) "Reschedule" else "Schedule")
                }
            }
        }
    }
}

/**
 * Adds one item holding a row of two equal-width cards; a null course interest shows a dash.
 */
private fun LazyListScope.overviewTab(lead: TelecallerLead) {
    item {
        Column(
            modifier = Modifier.padding(16.dp),
        ) {
            // Quick-glance cards
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                OverviewCard(
                    icon = Icons.Filled.School,
                    label = "Interested In",
                    value = lead.courseInterest ?: "—",
                    modifier = Modifier.weight(1f),
                )
                // A score of 82 reads "82/100", and null reads "Not scored".
                OverviewCard(
                    icon = Icons.Filled.CalendarMonth,
                    label = "Lead Score",
                    value = lead.aiScore?.let { "$it/100" } ?: "Not scored",
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun OverviewCard(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    // Quick-glance summary card with a small icon + label / value.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(blueSoft)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon,
            null,
            tint = bluePrimary,
            modifier = Modifier.size(20.dp),
        )
        Column(
            modifier = Modifier.padding(start = 10.dp),
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = textMuted,
            )
            Text(
                text = value,
                style = MaterialTheme.typography.bodyMedium,
                color = textPrimary,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

// Renders each form response as a question/answer row; blank answers show a dash.
private fun LazyListScope.formResponseTab(lead: TelecallerLead) {
    // An empty list adds a single placeholder row instead of any response rows.
    if (lead.formResponses.isEmpty()) {
        item { Text("No form responses yet.", color = Color.Gray, modifier = Modifier.padding(16.dp)) }
    } else {
        // Each entry is destructured into question and answer, which each take half the row width
        // through equal weights.
        items(lead.formResponses) { (question, answer) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(question, modifier = Modifier.weight(1f), color = textMuted, style = MaterialTheme.typography.bodySmall)
                Text(
                    answer.ifBlank { "—" },
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

// Lists each call as "<call type> · <duration>s".
private fun LazyListScope.activityTab(callHistory: List<CallRecord>) {
    // Follows the same empty-list rule as the form responses tab.
    if (callHistory.isEmpty()) {
        item { Text("No calls recorded.", color = Color.Gray, modifier = Modifier.padding(16.dp)) }
    } else {
        // Rows have no key, so they are identified by position. durationSec is printed as stored,
        // so 125 reads "125s", not minutes.
        items(callHistory) { record ->
            val typeLabel = CallTypeMapper.label(record.direction)
            Text(
                "$typeLabel · ${record.durationSec}s",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

// Draws the lead information card: the header with the initial, name and phone, the tag row
// with its picker, the AI score, and the ad source pills.
@Composable
internal fun LeadInfoCard(
    lead: TelecallerLead,
    availableTags: List<LeadTag>,
    tagBusy: Boolean,
    onAddExistingTag: (LeadTag) -> Unit,
    onCreateNewTag: (String) -> Unit,
    onRemoveTag: (LeadTag) -> Unit,
) {
    // Both are remembered inside this card, so the open picker and the draft tag text reset if the
    // card leaves composition.
    var showTagPicker by remember { mutableStateOf(false) }
    var newTagText by remember { mutableStateOf("") }
    // Ids of tags already on the lead; the picker uses them to list only tags not yet linked.
    val linkedIds = lead.tags.map { it.id }.toSet()

    Column(
        Modifier
            .fillMaxWidth()
            .background(surface)
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Box(
                Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(blueSoft),
                contentAlignment = Alignment.Center,
            ) {
                // firstOrNull gives null for an empty name, which shows "?"; otherwise the first
                // character is upper-cased, so "asha" shows "A".
                Text(
                    lead.name.firstOrNull()?.uppercase() ?: "?",
                    color = bluePrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(
                    lead.name,
                    color = textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                // No phone row is drawn when phone is null.
                lead.phone?.let {
                    Text(it, color = textSecondary, style = MaterialTheme.typography.bodyMedium)
                }

                Row(
                    Modifier
                        .padding(top = 8.dp)
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Each chip's remove button passes its own tag to onRemoveTag and is disabled
                    // while tagBusy.
                    lead.tags.forEach { tag ->
                        TagChip(tag, { onRemoveTag(tag) }, !tagBusy)
                    }
                    Box(contentAlignment = Alignment.TopStart) {
                        // Opening the picker also clears any draft text left from an earlier
                        // visit.
                        OutlinedButton(
                            onClick = {
                                showTagPicker = true
                                newTagText = ""
                            },
                            enabled = !tagBusy,
                        ) {
                            Text(if (tagBusy) "Saving…" else "+ Add tag")
                        }
                        DropdownMenu(
                            expanded = showTagPicker,
                            onDismissRequest = { showTagPicker = false },
                        ) {
                            // Choosing a listed tag reports it and closes the menu at once,
                            // without waiting for the save to finish.
                            availableTags.filter { it.id !in linkedIds }.forEach { tag ->
                                DropdownMenuItem(
                                    text = { Text(tag.name) },
                                    onClick = { onAddExistingTag(tag); showTagPicker = false },
                                )
                            }
                            // The divider appears only when at least one unlinked tag was listed
                            // above it, separating that list from the new-tag row.
                            if (availableTags.any { it.id !in linkedIds }) HorizontalDivider()
                            Row(
                                Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                OutlinedTextField(
                                    value = newTagText,
                                    onValueChange = { newTagText = it },
                                    modifier = Modifier.width(140.dp),
                                    placeholder = { Text("New tag") },
                                    singleLine = true,
                                )
                                // Sends the text exactly as typed, without trimming, then clears
                                // the draft and closes the menu; it stays disabled while the text
                                // is blank.
                                IconButton(
                                    onClick = {
                                        onCreateNewTag(newTagText)
                                        newTagText = ""
                                        showTagPicker = false
                                    },
                                    enabled = newTagText.isNotBlank(),
                                ) { Text("+") }
                            }
                        }
                    }
                }
            }

            // Copied to a local so the null check smart-casts it to a non-null value for the
            // comparisons below.
            val aiScore = lead.aiScore
            if (aiScore != null) {
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        "Lead Score",
                        color = textMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        "$aiScore 🔥",
                        color = textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // 75 and up is High, 45 to 74 is Medium, and below 45 is Low, so 75 gives
                    // High, 74 gives Medium and 44 gives Low.
                    val intent = when {
                        aiScore >= 75 -> "High Intent"
                        aiScore >= 45 -> "Medium Intent"
                        else -> "Low Intent"
                    }
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(positiveSoft)
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                    ) {
                        Text(
                            intent,
                            color = positive,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }

        // The source row appears when either the campaign or the ad name is present. It always
        // starts with the fixed Meta Ads pill, followed by whichever names are non-null.
        if (lead.campaignName != null || lead.adName != null) {
            Row(
                Modifier
                    .padding(top = 12.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                SourcePill("∞ Meta Ads")
                lead.campaignName?.let { SourcePill(it) }
                lead.adName?.let { SourcePill(it) }
            }
        }
    }
}

/**
 * Adds the note input row, then either a loading spinner, an empty message or one row per saved
 * note.
 */
private fun LazyListScope.notesTab(
    state: LeadDetailUiState,
    lead: TelecallerLead,
    noteText: String,
    onNoteTextChange: (String) -> Unit,
    vm: LeadDetailViewModel
) {
    item {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = noteText,
                onValueChange = onNoteTextChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text("Add a note") }
            )
            // Disabled for blank text and while a note is saving, which blocks a second send of
            // the same text. The input is cleared right after addNote is called, not after the
            // save completes.
            Button(
                onClick = {
                    // Save the note for this lead, then clear the input
                    vm.addNote(lead.id, noteText)
                    onNoteTextChange("")
                },
                enabled = noteText.isNotBlank() && !state.savingNote,
                colors = ButtonDefaults.buttonColors(containerColor = bluePrimary)
            ) { Icon(Icons.Default.Send, null) }
        }
    }
    when {
        // Loading takes precedence, so notes already in state are hidden while notesLoading is
        // true.
        state.notesLoading -> item { Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
        // The list branch below keys rows by note.id, and LazyColumn throws on duplicate keys, so
        // each id in state.notes must be unique.
        state.notes.isEmpty() -> item { Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { Text("No notes yet", color = textMuted) } }
        else -> items(state.notes, key = { it.id }) { note ->
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
            ) {
                // A null author name shows "Unknown".
                Text(note.createdByName ?: "Unknown", style = MaterialTheme.typography.labelMedium, color = textMuted)
                Text(note.content, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

internal fun writeSelected(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun writeFollowUpDate(state: MutableState<Calendar?>, value: Calendar) {
    state.value = value
}

internal fun writeFollowUpTime(state: MutableState<Pair<Int, Int>?>, value: Pair<Int, Int>) {
    state.value = value
}

@Composable
internal fun LeadDetailScreenConfirmLabel() {
    Text("Confirm")
}

@Composable
internal fun LeadDetailScreenClearLabel() {
    Text("Clear")
}

// The stage message fetched after a stage change: send it to the lead or dismiss it.
@Composable
private fun pendingMessageItem(lead: TelecallerLead, msg: String, vm: LeadDetailViewModel, uiState: State<LeadDetailUiState>) {
    // Shown whenever pendingMessage is non-null; both buttons are disabled while the view model is
    // busy.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = blueSoft),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text("Send this message to the lead?", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Text(msg, Modifier.padding(top = 6.dp), color = textSecondary, style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A SendPendingMessageAction is built from the view model and the lead and invoked
                // at once on each tap.
                Button(
                    onClick = { SendPendingMessageAction(vm, lead)() },
                    enabled = !uiState.value.busy,
                    colors = ButtonDefaults.buttonColors(containerColor = bluePrimary),
                ) { Text("Send") }
                // A DismissPendingMessageAction is built from the view model alone and invoked at
                // once, as with Send.
                OutlinedButton(onClick = { DismissPendingMessageAction(vm)() }, enabled = !uiState.value.busy) { Text("Dismiss") }
            }
        }
    }
}

// Next follow-up card: date and time picks are kept by the screen; Schedule stores the follow-up
// on the office and sets the reminder alarm.
@Composable
private fun followUpItem(
    lead: TelecallerLead,
    followUpDate: MutableState<Calendar?>,
    followUpTime: MutableState<Pair<Int, Int>?>,
    uiState: State<LeadDetailUiState>,
    context: Context,
    vm: LeadDetailViewModel,
    tab: MutableIntState,
) {
    // The date and time are read here during composition, so the card recomposes when either
    // holder changes.
    NextFollowUpCard(
        lead,
        readFollowUpDate(followUpDate),
        readFollowUpTime(followUpTime),
        uiState.value.busy,
        uiState.value.followUpScheduled,
        onPickDate = { openFollowUpPicker(context, tab, followUpDate, followUpTime) },
        onPickTime = {
            val now = Calendar.getInstance()
            val current = readFollowUpTime(followUpTime)
            TimePickerDialog(
                context,
                { _, hour, min -> writeFollowUpTime(followUpTime, Pair(hour, min)) },
                current?.first ?: now.get(Calendar.HOUR_OF_DAY),
                current?.second ?: now.get(Calendar.MINUTE),
                false,
            ).show()
        },
        onSchedule = {
            val date = readFollowUpDate(followUpDate)
            val time = readFollowUpTime(followUpTime)
            if (date != null && time != null) {
                // The stored Calendar is cloned before its time fields are set, so the on-screen
                // date pick stays unchanged. With a 9:30 pick, the due time becomes 09:30:00.000
                // on the picked day in the default time zone.
                val due = (date.clone() as Calendar).apply {
                    set(Calendar.HOUR_OF_DAY, time.first)
                    set(Calendar.MINUTE, time.second)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                // The reminder title is built from the lead's name. The outcome shows up through
                // the view model state, where followUpScheduled switches the button label and
                // triggers the effect at the top of the screen.
                vm.scheduleFollowUp(lead.id, lead.name, "Follow-up with ${lead.name}", due.timeInMillis)
            }
        },
    )
}

// One tab per entry of DETAIL_TABS; the selected index picks the tab content below.
@Composable
private fun tabSelectorItem(tab: MutableIntState) {
    // TabRow positions its indicator by this index, so it must name one of the DETAIL_TABS
    // entries; the screen only ever writes indices 0..3 here and through the Note and Follow-up
    // buttons.
    TabRow(selectedTabIndex = readSelected(tab), containerColor = surface, contentColor = bluePrimary) {
        DETAIL_TABS.forEachIndexed { index, title ->
            Tab(
                selected = readSelected(tab) == index,
                onClick = { writeSelected(tab, index) },
                text = { Text(title, maxLines = 1, style = MaterialTheme.typography.labelMedium) },
            )
        }
    }
}
