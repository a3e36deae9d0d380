/*
 * Draws the app header unless the current tab hides it, and wires the header's actions into the
 * shared tab state, the open-lead state and three view models. Each time it composes it reads
 * tabState and openLeadIdState, so a change to either shows or hides the header. Tapping an
 * overdue notification switches to the leads tab and opens that lead. Refresh reloads the today,
 * leads and unique data.
 */
package `in`.galrotra.telecaller.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.ui.components.GalroTraHeader
import `in`.galrotra.telecaller.ui.components.OverdueNotification
import `in`.galrotra.telecaller.ui.leads.LeadsViewModel
import `in`.galrotra.telecaller.ui.today.TodayViewModel
import `in`.galrotra.telecaller.ui.unique.UniqueLeadsViewModel

/**
 * It implements a composable function type, so an instance can be passed wherever a no-argument
 * composable lambda is expected.
 */
@Suppress("FunctionNaming", "LongParameterList")
internal class GalroTraHeaderContent(
    private val instituteName: String,
    private val userName: String,
    private val overdueLeads: List<OverdueNotification>,
    private val onLogout: () -> Unit,
    private val tabState: MutableState<Tab>,
    private val openLeadIdState: MutableState<String?>,
    private val todayVm: TodayViewModel,
    private val leadsVm: LeadsViewModel,
    private val uniqueVm: UniqueLeadsViewModel,
) : @Composable () -> Unit {
    /**
     * Working through the condition: TODAY and UNIQUE always show the header, and FOLLOWUPS shows
     * it only while openLeadIdState holds null.
     */
    @Composable
    override fun invoke() {
        // Header is hidden on LEADS, and on FOLLOWUPS while a lead is open
        if (readTab(tabState) != Tab.LEADS && (readTab(tabState) != Tab.FOLLOWUPS || openLeadIdState.value == null)) {
            // The tab is written before the lead id. Once the tab is LEADS, the condition above
            // fails, so the header that was tapped is gone on the next composition.
            GalroTraHeader(
                instituteName = instituteName,
                userName = userName,
                overdueLeads = overdueLeads,
                onNavigateToLead = { leadId ->
                    writeTab(tabState, Tab.LEADS)
                    openLeadIdState.value = leadId
                },
                onLogout = onLogout,
                onRefresh = {
                    todayVm.refresh()
                    leadsVm.refresh()
                    uniqueVm.load()
                },
            )
        }
    }
}
