package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.surface
import java.util.Calendar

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
 * The position in this list is the tab index used by the tab content switch and by the Note
 * button. Reordering the list changes which tab each index opens.
 */
val DETAIL_TABS = listOf("Overview", "Form Response", "Activity", "Notes")

// ─── Main screen ──────────────────────────────────────────────────────────────

@Composable
fun LeadDetailScreen(
    lead: TelecallerLead,
    vm: LeadDetailViewModel,
    onStageChanged: (LeadStage) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED, so the screen does not consume
    // updates in the background.
    val uiState by vm.state.collectAsStateWithLifecycle()

    // Local UI state
    var pendingStage       by remember { mutableStateOf<LeadStage?>(null) }
    // These values are held by remember only, so they reset when the screen leaves composition or
    // the activity is recreated.
    var pendingDemoDate    by remember { mutableStateOf<String?>(null) }
    var lostReasonMenuOpen by remember { mutableStateOf(false) }
    var pendingLostReason  by remember { mutableStateOf<String?>(null) }
    var followUpDate       by remember { mutableStateOf<Calendar?>(null) }
    var followUpTime       by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    var noteText           by remember { mutableStateOf("") }
    // Index into DETAIL_TABS, from 0 to 3. Any other value shows no tab content.
    var tab                by remember { mutableIntStateOf(0) }
    var moreMenuOpen       by remember { mutableStateOf(false) }

    // Keyed on the lead id, so it runs once per lead shown rather than on every recomposition, and
    // runs again if a different lead is passed in.
    LaunchedEffect(lead.id) { vm.onLeadOpened(lead.id, lead.phone) }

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
            // Disabled when the phone is null or blank.
            IconButton(onClick = { call(lead, context) }, enabled = !lead.phone.isNullOrBlank()) {
                Icon(Icons.Default.Phone, "Call", tint = Color.White)
            }
            Box {
                IconButton(onClick = { moreMenuOpen = true }) { Icon(Icons.Default.MoreVert, "More", tint = Color.White) }
                DropdownMenu(expanded = moreMenuOpen, onDismissRequest = { moreMenuOpen = false }) {
                    DropdownMenuItem(
                        text = { Text("Call") },
                        onClick = { moreMenuOpen = false; call(lead, context) },
                    )
                }
            }
        }

        // weight(1f) lets the list take all the height between the top bar and the action bar, so
        // the action bar stays pinned at the bottom.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {

            // Header
            item { stageHeaderItem(lead, uiState, vm, onStageChanged) }

            // Stage buttons
            item { stageChangeItem(lead, uiState, vm, pendingStage, pendingDemoDate, pendingLostReason, onStageChanged) }

            // Demo date picker
            if (pendingStage == LeadStage.DEMO_SCHEDULED) {
                // Only one picker is ever shown at a time. A pending DEMO_SCHEDULED stage shows
                // the date picker, a pending LOST stage shows the reason picker, and any other
                // stage shows neither.
                item { demoScheduleItem(context, pendingDemoDate, vm, lead, onStageChanged, pendingStage, uiState) }
            }

            // Lost reason picker
            else if (pendingStage == LeadStage.LOST) {
                item { lostReasonItem(lostReasonMenuOpen, pendingLostReason, vm, lead, onStageChanged, pendingStage, uiState) }
            }

            // Pending auto-message
            uiState.pendingMessage?.let { msg ->
                item { pendingMessageItem(lead, msg, vm, uiState) }
            }
            // "Message sent!" confirmation
            if (uiState.messageSent) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFF2ECC71).copy(alpha = 0.15f)),
                    ) { Text("✓ Message sent!", Modifier.padding(12.dp), color = Color(0xFF2ECC71), fontWeight = FontWeight.Bold) }
                }
            }

            // Follow-up calendar + time
            item { followUpItem(lead, followUpDate, followUpTime, uiState, context, vm) }

            // Tab bar
            item { tabSelectorItem(tab) }

            // Expanded tab content
            when (tab) {
                // These are called outside item { } and add their own rows straight into the list,
                // so each tab can add any number of rows.
                0 -> overviewTab(lead)
                1 -> formResponseTab(lead)
                2 -> activityTab(uiState.callHistory)
                3 -> notesTab(uiState, lead, noteText, { noteText = it }, vm)
            }

            // Trailing blank space after the last list item.
            item { Spacer(Modifier.height(80.dp)) }
        }

        // Action bar: Note, Follow-up, Call
        // Note button switches to the Notes tab
        Row(
            Modifier.fillMaxWidth().background(surface).padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // 3 is the position of "Notes" in DETAIL_TABS.
            OutlinedButton(onClick = { tab = 3 /* Notes tab */ }, modifier = Modifier.weight(1f)) {
                Icon(Icons.Default.Edit, null); Spacer(Modifier.width(4.dp)); Text("Note")
            }
            // The picker receives setters instead of state, so it can switch tabs and store the
            // chosen date and time on its own.
            OutlinedButton(
                onClick = { openFollowUpPicker(context, { tab = it }, { followUpDate = it }, { followUpTime = it }) },
                modifier = Modifier.weight(1f),
            ) {
                Icon(Icons.Default.Event, null); Spacer(Modifier.width(4.dp))
                Text("Follow-up")
            }
            // With weights 1, 1 and 1.2, Call gets 1.2/3.2 of the row width after spacing, or
            // 37.5%, while each other button gets 31.25%.
            Button(
                onClick = { call(lead, context) },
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
