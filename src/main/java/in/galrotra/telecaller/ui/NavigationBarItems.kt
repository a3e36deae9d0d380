/*
 * Draws the bottom-bar items. Each item is selected when readTab matches its tab and calls
 * writeTab on click. Only the Follow-ups item does more: it clears openLeadIdState, refreshes
 * leadsVm and shows dueCount as a badge. Because the header is hidden on FOLLOWUPS while a lead is
 * open, clearing the lead id here brings the header back on that tab.
 */
package `in`.galrotra.telecaller.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import `in`.galrotra.telecaller.ui.leads.LeadsViewModel

/**
 * The four bottom-bar items (Today, Follow-ups with the due badge, All Leads, Unique), for the
 * NavigationBar's row.
 */
@Composable
internal fun RowScope.NavigationBarItems(
    tabState: MutableState<Tab>,
    leadsVm: LeadsViewModel,
    openLeadIdState: MutableState<String?>,
    dueCount: Int,
) {
    // This click changes only the tab, so a lead id set earlier in openLeadIdState stays as it
    // was.
    NavigationBarItem(
        selected = readTab(tabState) == Tab.TODAY,
        onClick = { writeTab(tabState, Tab.TODAY) },
        icon = { Icon(Icons.Default.CalendarToday, contentDescription = "Today") },
        label = { Text("Today") },
    )
    // Counts above 99 are capped, so 150 shows "99+" while 99 shows "99".
    val dueBadge = if (dueCount > 99) "99+" else dueCount.toString()
    // Tapping this item again while it is already selected still clears the open lead and calls
    // refresh, so a repeat tap reloads the leads.
    NavigationBarItem(
        selected = readTab(tabState) == Tab.FOLLOWUPS,
        onClick = {
            writeTab(tabState, Tab.FOLLOWUPS)
            openLeadIdState.value = null
            leadsVm.refresh()
        },
        // The item clears its icon's semantics under a label, so the badge is read out from here.
        modifier = Modifier.semantics { if (dueCount > 0) stateDescription = dueBadge },
        icon = {
            BadgedBox(
                badge = {
                    if (dueCount > 0) {
                        // A zero or negative count shows no badge at all.
                        Badge { Text(dueBadge) }
                    }
                },
            ) {
                // The badge text stays separate from this description. With dueCount 5, the badge
                // shows "5" and the item's stateDescription is also "5".
                Icon(Icons.Default.History, contentDescription = "Follow-ups")
            }
        },
        label = { Text("Follow-ups") },
    )
    // The header's overdue-notification action sends the user to this tab, and the header is
    // always hidden while this tab is selected.
    NavigationBarItem(
        selected = readTab(tabState) == Tab.LEADS,
        onClick = { writeTab(tabState, Tab.LEADS) },
        icon = { Icon(Icons.Default.Person, contentDescription = "All Leads") },
        label = { Text("All Leads") },
    )
    // No view model is passed to this function, so selecting Unique triggers no reload here.
    // Unique data reloads only through the header's refresh action.
    NavigationBarItem(
        selected = readTab(tabState) == Tab.UNIQUE,
        onClick = { writeTab(tabState, Tab.UNIQUE) },
        icon = { Icon(Icons.Default.Group, contentDescription = "Unique Leads") },
        label = { Text("Unique") },
    )
}
