/*
 * Draws a Material 3 navigation bar whose items come from NavigationBarItems, which gets the tab
 * state, leads view model, open-lead state and due count.
 */
package `in`.galrotra.telecaller.ui

import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.ui.leads.LeadsViewModel

internal class NavigationBarContent(
    private val tab: MutableState<Tab>,
    private val leadsVm: LeadsViewModel,
    private val openLeadId: MutableState<String?>,
    private val dueCount: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        NavigationBar {
            NavigationBarItems(tab, leadsVm, openLeadId, dueCount)
        }
    }
}
