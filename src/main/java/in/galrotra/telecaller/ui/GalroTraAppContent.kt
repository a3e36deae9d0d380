/*
 * Builds the content for the screen area as a lambda that takes the outer padding and shows the
 * screen for the selected tab. The tab and the open lead id are shared mutable state, and
 * callbacks passed to each screen write them to switch tabs or to open and close a lead's details.
 * The Leads and Follow-ups tabs both look up the open lead in the current leads list and show its
 * details only when it is found.
 */
package `in`.galrotra.telecaller.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import `in`.galrotra.telecaller.ui.components.UpdateBanner
import `in`.galrotra.telecaller.ui.followups.FollowUpsScreen
import `in`.galrotra.telecaller.ui.leads.LeadDetailScreen
import `in`.galrotra.telecaller.ui.leads.LeadDetailViewModel
import `in`.galrotra.telecaller.ui.leads.LeadsScreen
import `in`.galrotra.telecaller.ui.leads.LeadsUiState
import `in`.galrotra.telecaller.ui.leads.LeadsViewModel
import `in`.galrotra.telecaller.ui.status.StatusScreen
import `in`.galrotra.telecaller.ui.today.TodayScreen
import `in`.galrotra.telecaller.ui.today.TodayViewModel
import `in`.galrotra.telecaller.ui.unique.UniqueLeadsScreen
import `in`.galrotra.telecaller.ui.unique.UniqueLeadsViewModel

import kotlin.Pair

/**
 * The padding arrives only when the returned lambda runs, and each branch applies it to its root.
 */
@Composable
fun GalroTraAppContent(
    permissionSummary: String,
    permissionsGranted: Boolean,
    lastSync: String,
    syncing: Boolean,
    syncMessage: String,
    deviceLabel: String,
    onOpenAppSettings: () -> Unit,
    onShowIntro: () -> Unit,
    onSyncNow: () -> Unit,
    tab: MutableState<Tab>,
    todayVm: TodayViewModel,
    dayBounds: Pair<Long, Long>,
    leadsState: State<LeadsUiState>,
    leadsVm: LeadsViewModel,
    openLeadId: MutableState<String?>,
    leadDetailVm: LeadDetailViewModel,
    uniqueVm: UniqueLeadsViewModel,
    syncStale: Boolean
): @Composable (PaddingValues) -> Unit = { padding ->
    when (tab.value) {
        Tab.TODAY -> {
            // Update banner and recordings sit above the Today list.
            Column(Modifier.padding(padding)) {
                UpdateBanner()
                RecordingsRow()
                // The weight gives the Today list the height left below the banner and the
                // recordings row.
                Box(Modifier.weight(1f)) {
                    // An empty sync message becomes null here, while the Status tab gets it
                    // unchanged; the last two callbacks switch to the Status and Leads tabs.
                    TodayScreen(todayVm, permissionsGranted, syncStale, lastSync, syncing, syncMessage.ifEmpty { null }, onSyncNow, { tab.value = Tab.STATUS }, { tab.value = Tab.LEADS })
                }
            }
        }
        Tab.LEADS -> {
            // If no lead is open, or the open id is no longer in the list, find returns null and
            // the list shows instead.
            val detailLead = leadsState.value.leads.find { it.id == openLeadId.value }
            if (detailLead != null) {
                LeadDetailScreen(
                    lead = detailLead,
                    vm = leadDetailVm,
                    onStageChange = { newStage -> leadsVm.updateStage(detailLead.id, newStage) },
                    onBack = { openLeadId.value = null },
                    modifier = Modifier.padding(padding)
                )
            } else {
                LeadsScreen(leadsVm, onOpenLead = { openLeadId.value = it }, modifier = Modifier.padding(padding))
            }
        }
        Tab.FOLLOWUPS -> {
            // The same open id serves both tabs, so a lead opened in one is still open after
            // switching to the other.
            val detailLead = leadsState.value.leads.find { it.id == openLeadId.value }
            if (detailLead != null) {
                LeadDetailScreen(
                    lead = detailLead,
                    vm = leadDetailVm,
                    onStageChange = { newStage -> leadsVm.updateStage(detailLead.id, newStage) },
                    onBack = { openLeadId.value = null },
                    modifier = Modifier.padding(padding)
                )
            } else {
                FollowUpsScreen(leadsState.value.leads, dayBounds.first, dayBounds.second, { openLeadId.value = it }, Modifier.padding(padding))
            }
        }
        Tab.STATUS -> StatusScreen(
            permissionSummary,
            permissionsGranted,
            lastSync,
            syncing,
            syncMessage,
            deviceLabel,
            onOpenAppSettings,
            onShowIntro,
            onSyncNow,
            Modifier.padding(padding)
        )
        Tab.UNIQUE -> UniqueLeadsScreen(uniqueVm, Modifier.padding(padding))
    }
}
