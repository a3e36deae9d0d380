/*
 * Shows the caller's unique phone numbers from the view model's state as a searchable, filterable,
 * sortable list, with summary counts and a card per number that can expand into a form to add that
 * number to the CRM as a lead. The screen reads everything from vm.state and sends changes back
 * only through vm.load, vm.loadMoreCalls and vm.addToCrm. Search text, filter, sort and the open
 * card's form drafts are local Compose state, so they survive recomposition but not leaving the
 * screen. A separate dialog adds a number that is not in the list, and it reuses the same addToCrm
 * path after normalizing the typed phone.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhoneForwarded
import androidx.compose.material.icons.filled.PhoneMissed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import `in`.galrotra.telecaller.data.InterestPick
import `in`.galrotra.telecaller.data.LeadOptions
import `in`.galrotra.telecaller.data.PhoneNormalizer
import `in`.galrotra.telecaller.data.UnknownCall
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.dangerSoft
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.positiveSoft
import `in`.galrotra.telecaller.ui.theme.stageDemoScheduled
import `in`.galrotra.telecaller.ui.theme.surface
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textPrimary
import `in`.galrotra.telecaller.ui.theme.textSecondary

/** A rotating palette for the per-number avatar background and icon tint. */
private val AVATAR_COLORS: List<Color> = listOf(
    blueSoft,
    positiveSoft,
    stageDemoScheduled.background,
    dangerSoft,
)
/**
 * Paired by index with AVATAR_COLORS, so entry i of each list is the background and tint for the
 * same avatar. Each list takes its own modulo, so keep both lists the same length or the pairs
 * drift apart.
 */
private val AVATAR_ICON_COLORS: List<Color> = listOf(
    bluePrimary,
    positive,
    stageDemoScheduled.text,
    danger,
)

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun UniqueLeadsScreen(vm: UniqueLeadsViewModel, modifier: Modifier = Modifier) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the UI
    // stops reading state updates while the screen is in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    // The Unit key runs load once each time this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    // At most one card is open at a time, keyed by UnknownCall.key. The name, pick, timeline and
    // budget drafts below are shared by all cards, so they are cleared whenever a card opens,
    // closes or submits, and only the open card is given their values.
    var openPhone by remember { mutableStateOf<String?>(null) }
    var nameText by remember { mutableStateOf("") }
    var pick by remember { mutableStateOf(InterestPick()) }
    var timelineText by remember { mutableStateOf("") }
    var budgetText by remember { mutableStateOf("") }
    var filter by remember { mutableStateOf(UniqueFilter.ALL) }
    var sort by remember { mutableStateOf(UniqueSort.RECENT) }
    var showSortMenu by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var showAddNumber by remember { mutableStateOf(false) }

    // These are derived from the full loaded list, not the filtered one, so the summary cards
    // ignore search and the filter chips. connectedCount plus notConnectedCount always equals
    // state.calls.size.
    val totalCalls = state.calls.sumOf { it.callCount }
    val connectedCount = state.calls.count { it.everConnected }
    val notConnectedCount = state.calls.size - connectedCount

    // The list is filtered by chip first, then by query, then sorted. For example, query "98"
    // keeps a call if either its raw or its normalized phone contains "98". A blank query keeps
    // everything.
    val filtered = state.calls
        .filter {
            when (filter) {
                UniqueFilter.ALL -> true
                UniqueFilter.CONNECTED -> it.everConnected
                UniqueFilter.NOT_CONNECTED -> !it.everConnected
            }
        }
        .filter {
            query.isBlank() ||
                it.phoneRaw.contains(query, ignoreCase = true) ||
                it.phone.contains(query, ignoreCase = true)
        }
        .let { list ->
            when (sort) {
                // sortedByDescending is stable, so calls with equal lastCalledAt or callCount keep
                // their loaded order. lastCalledAt sorts as a string.
                UniqueSort.RECENT -> list.sortedByDescending { it.lastCalledAt }
                UniqueSort.MOST_CALLS -> list.sortedByDescending { it.callCount }
            }
        }

    // The container is transparent so whatever is drawn behind this screen shows through.
    Scaffold(
        modifier = modifier,
        floatingActionButton = {
            FloatingActionButton(onClick = { showAddNumber = true }, containerColor = bluePrimary) {
                Text("+", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            }
        },
        containerColor = androidx.compose.ui.graphics.Color.Transparent,
    ) { _ ->
            LazyColumn(
        modifier = Modifier.fillMaxSize(),
    ) {
        item {
            Text("Unique Leads", color = textPrimary, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall)
            // The count is of loaded numbers only, so it grows as more pages are loaded.
            Text("${state.calls.size} numbers ready to import",
                color = textSecondary, style = MaterialTheme.typography.bodyMedium)
        }

        // The confirmation and error rows are added only when their message is non-null.
        state.addedPhone?.let {
            // The LazyColumn items run in this order: header, optional confirmation and error,
            // summary cards, the search and sort row, filter chips, the empty message, per-number
            // cards, then the load-more button.
            item { Text("Added $it to CRM", color = positive, fontWeight = FontWeight.SemiBold) }
        }
        state.error?.let {
            item { Text(it, color = danger, fontWeight = FontWeight.SemiBold) }
        }

        // ── Summary cards ──
        item {
            // Each StatCard has a fixed width, so FlowRow wraps the five cards onto extra rows on
            // narrow screens.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                StatCard(Icons.Filled.Phone, state.calls.size, "Total Numbers")
                StatCard(Icons.Filled.Call, totalCalls, "Total Calls")
                StatCard(Icons.Filled.Person, state.calls.size, "Unique Numbers")
                StatCard(Icons.Filled.PhoneForwarded, connectedCount, "Connected")
                StatCard(Icons.Filled.PhoneMissed, notConnectedCount, "Not Connected")
            }
        }

        // ── Search + Filters + Sort row ──
        item {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Search unique numbers…") }, singleLine = true,
                )
                Spacer(Modifier.width(8.dp))
                Box {
                    // The button label reflects the current sort. The menu stays open until an
                    // item is picked or it is dismissed.
                    OutlinedButton(onClick = { showSortMenu = true }) {
                        Text(
                            if (sort == UniqueSort.MOST_CALLS) "Most calls" else "Sort · recent",
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    DropdownMenu(expanded = showSortMenu, onDismissRequest = { showSortMenu = false }) {
                        DropdownMenuItem(text = { Text("Most recent") },
                            onClick = { sort = UniqueSort.RECENT; showSortMenu = false })
                        DropdownMenuItem(text = { Text("Most calls") },
                            onClick = { sort = UniqueSort.MOST_CALLS; showSortMenu = false })
                    }
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                // One chip is produced per UniqueFilter entry, and the selected chip is the one
                // equal to filter.
                UniqueFilter.entries.forEach { f ->
                    FilterChip(
                        selected = filter == f, onClick = { filter = f },
                        label = { Text(f.label, fontWeight = FontWeight.SemiBold) },
                    )
                }
            }
        }

        // This checks the filtered list, so it also shows when search or a chip hides every loaded
        // number. The load-more button can still appear below it.
        if (filtered.isEmpty()) {
            item { Text("No numbers here yet.", color = textMuted) }
        }

        // ── Per-number cards ──
        itemsIndexed(filtered, key = { _, c -> c.key }) { index, c ->
            UnknownCallCard(
                call = c, colorIndex = index,
                expanded = openPhone == c.key,
                busy = state.busyPhone == c.key,
                nameText = if (openPhone == c.key) nameText else "",
                onNameChange = { nameText = it },
                options = state.options, pick = pick, onPick = { pick = it },
                timelineText = if (openPhone == c.key) timelineText else "",
                onTimelineChange = { timelineText = it },
                budgetText = if (openPhone == c.key) budgetText else "",
                onBudgetChange = { budgetText = it },
                onOpen = {
                    openPhone = if (openPhone == c.key) null else c.key
                    nameText = ""; pick = InterestPick(); timelineText = ""; budgetText = ""
                },
                onAdd = {
                    vm.addToCrm(c, nameText, pick.course, timelineText, budgetText, pick)
                    openPhone = null; nameText = ""; pick = InterestPick(); timelineText = ""; budgetText = ""
                },
            )
        }

        // The button appears only while the view model reports more pages. It is disabled during
        // loading, so repeated taps do not request overlapping pages.
        item {
            if (state.callsHasMore) {
                OutlinedButton(
                    onClick = vm::loadMoreCalls, enabled = !state.loading,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(if (state.loading) "Loading…" else "Load more") }
            }
        }
    }
        }

    // ── Add Unknown/New Number dialog ──
    if (showAddNumber) {
        // The dialog's fields live inside it, so they start empty each time it opens. The dialog
        // closes after confirm whether or not anything was sent.
        AddNumberDialog(
            options = state.options,
            onDismiss = { showAddNumber = false },
            onAdd = { phone, name, courseInterest, timeline, budget, interest ->
                // Delegate to the addToCrm flow via ViewModel.
                val normalized = PhoneNormalizer.normalize(phone)
                if (normalized.isNotEmpty() && name.isNotBlank()) {
                    // A synthetic UnknownCall is built from the normalized and the raw input so
                    // that manual numbers go through the same addToCrm call as listed ones.
                    // Nothing is sent if normalization yields an empty string or the name is
                    // blank.
                    vm.addToCrm(
                        UnknownCall(normalized, phone, 0, 0, 0, ""),
                        name, courseInterest, timeline, budget, interest,
                    )
                }
                showAddNumber = false
            },
        )
    }
}

/**
 * Shows one summary figure as an icon, a large number and a small label on a white rounded tile of
 * fixed width.
 */
@Composable
internal fun StatCard(icon: ImageVector, value: Int, label: String) {
    Column(
        modifier = Modifier
            .width(116.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White)
            .padding(12.dp),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = bluePrimary)
        Text(
            value.toString(), color = textPrimary, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(top = 6.dp),
        )
        Text(label, color = textSecondary, style = MaterialTheme.typography.labelSmall)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun UnknownCallCard(
    call: UnknownCall,
    colorIndex: Int,
    expanded: Boolean,
    busy: Boolean,
    nameText: String,
    onNameChange: (String) -> Unit,
    options: LeadOptions?,
    pick: InterestPick,
    onPick: (InterestPick) -> Unit,
    timelineText: String,
    onTimelineChange: (String) -> Unit,
    budgetText: String,
    onBudgetChange: (String) -> Unit,
    onOpen: () -> Unit,
    onAdd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // colorIndex is the card's position in the filtered list, so the colors cycle by position. For
    // example, index 5 gives 5 % 4 = 1, which is positiveSoft with positive. A card's colors
    // change when filtering or sorting moves it.
    val bg = AVATAR_COLORS[(colorIndex % AVATAR_COLORS.size)]
    val iconTint = AVATAR_ICON_COLORS[(colorIndex % AVATAR_ICON_COLORS.size)]
    // The label and both colors all follow everConnected, green when true and red when false.
    val connectedLabel = if (call.everConnected) "Connected" else "Not Connected"
    val statusBg = if (call.everConnected) positiveSoft else dangerSoft
    val statusFg = if (call.everConnected) positive else danger

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(surface)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(40.dp).clip(CircleShape).background(bg),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Person, contentDescription = null,
                    modifier = Modifier.size(20.dp), tint = iconTint)
            }
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                Text(call.phoneRaw, color = textPrimary, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium)
                // The call count is singular only for exactly one call. The last-call part is
                // appended only when formatWhen returns non-null. For example, callCount 3 with an
                // empty lastCalledAt gives "3 calls".
                val sub =
                    (if (call.callCount == 1) "1 call" else "${call.callCount} calls") +
                        (formatWhen(call.lastCalledAt)?.let { " · Last call: $it" } ?: "")
                Text(sub, color = textMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
        Box(
            modifier = Modifier.padding(top = 8.dp).clip(RoundedCornerShape(6.dp)).background(statusBg)
                .padding(horizontal = 8.dp, vertical = 3.dp),
        ) {
            Text(connectedLabel, color = statusFg, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall)
        }

        // Collapsed, the card shows a single button that opens the form; while busy, the button
        // shows "Adding…" and stays disabled. Expanded, it shows the lead form.
        if (!expanded) {
            OutlinedButton(
                onClick = onOpen, enabled = !busy,
                modifier = Modifier.padding(top = 10.dp).fillMaxWidth(),
            ) { Text(if (busy) "Adding…" else "Add to CRM") }
        } else {
            OutlinedTextField(
                value = nameText, onValueChange = onNameChange, singleLine = true,
                label = { Text("Lead name") },
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            )
            InterestFields(options, pick, onPick)
            TimelineField(options, timelineText, onTimelineChange)
            OutlinedTextField(
                value = budgetText, onValueChange = onBudgetChange, singleLine = true,
                label = { Text("Budget (e.g. ₹45,000)") },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start,
                modifier = Modifier.padding(top = 8.dp)) {
                // Adding needs a non-blank name and no add in progress for this number. Interest,
                // timeline and budget may be left empty.
                Button(onClick = onAdd, enabled = nameText.isNotBlank() && !busy) { Text("Add lead") }
                Spacer(Modifier.width(8.dp))
                // Cancel uses onOpen, which toggles this card closed and clears the shared drafts.
                OutlinedButton(onClick = onOpen, enabled = !busy) { Text("Cancel") }
            }
        }
    }
}

/**
 * Returns null for an empty string, the input unchanged when it is shorter than 16 characters, and
 * otherwise the date and hh:mm parts joined by a space. For example, the pattern
 * "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm", because the character at index 10 and
 * everything from index 16 on are dropped.
 */
fun formatWhen(iso: String): String? {
    if (iso.isEmpty()) return null
    // A string of exactly 16 characters passes this check, and substring(11, 16) then reads up to
    // its end without going out of range.
    if (iso.length < 16) return iso
    // Keeps the date (first 10 chars) and the hh:mm part after the separator.
    return "${iso.substring(0, 10)} ${iso.substring(11, 16)}"
}

@Composable
private fun AddNumberDialog(
    options: LeadOptions?,
    onDismiss: () -> Unit,
    onAdd: (phone: String, name: String, course: String, timeline: String, budget: String, interest: InterestPick) -> Unit,
) {
    // This state is remembered inside the dialog, so it is discarded when showAddNumber turns
    // false and the dialog leaves composition.
    var phone by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var pick by remember { mutableStateOf(InterestPick()) }
    var timeline by remember { mutableStateOf("") }
    var budget by remember { mutableStateOf("") }

    // Dismissing by tapping outside or pressing Cancel calls onDismiss without sending anything.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onAdd(phone, name, pick.course, timeline, budget, pick) },
                enabled = phone.isNotBlank() && name.isNotBlank(),
            ) { Text("Add & call") }
        },
        dismissButton = { OutlinedButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Add unknown number") },
        text = {
            Column {
                OutlinedTextField(
                    value = phone, onValueChange = { phone = it }, singleLine = true,
                    label = { Text("Phone number") }, modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = name, onValueChange = { name = it }, singleLine = true,
                    label = { Text("Lead name") },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                )
                // These reuse the same interest and timeline inputs as the list cards, backed by
                // the dialog's own state instead of the screen's shared drafts.
                InterestFields(options, pick, onPick = { pick = it })
                TimelineField(options, timeline, onChange = { timeline = it })
                OutlinedTextField(
                    value = budget, onValueChange = { budget = it }, singleLine = true,
                    label = { Text("Budget (e.g. ₹45,000)") },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                )
            }
        },
    )
}
