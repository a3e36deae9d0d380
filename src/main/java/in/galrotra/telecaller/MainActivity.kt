/*
 * Decides on every create and resume whether this screen may show, sending the user to sign-in,
 * onboarding or the battery exemption screen otherwise. Once past that gate, it builds the Compose
 * screen from four activity-scoped view models plus a few state fields read from the system and
 * prefs. onResume reloads those fields, refreshes the view models and starts a call-log sync. Sync
 * results feed back into the same state fields, and a 401 from either the sync or a view model
 * signs the phone out.
 */
package `in`.galrotra.telecaller

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import `in`.galrotra.telecaller.data.FollowUps
import `in`.galrotra.telecaller.ui.GalroTraAppContent
import `in`.galrotra.telecaller.ui.GalroTraHeaderContent
import `in`.galrotra.telecaller.ui.NavigationBarContent
import `in`.galrotra.telecaller.ui.Tab
import `in`.galrotra.telecaller.ui.components.LocalDealer
import `in`.galrotra.telecaller.ui.components.OverdueNotification
import `in`.galrotra.telecaller.ui.leads.LeadDetailViewModel
import `in`.galrotra.telecaller.ui.leads.LeadsViewModel
import `in`.galrotra.telecaller.ui.theme.GalroTraTheme
import `in`.galrotra.telecaller.ui.today.TodayViewModel
import `in`.galrotra.telecaller.ui.unique.UniqueLeadsViewModel
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Launcher. Routes to sign-in, then onboarding, then the battery gate, each time it is created or
 * resumed; once all three are passed it shows the main screen (header, tab bodies, bottom bar).
 * The view models load nothing by themselves: they are refreshed, and the call log synced, on
 * every resume.
 */
class MainActivity : ComponentActivity() {

    /**
     * Lazy, so no view model is created when onCreate routes away before any UI is built;
     * ViewModelProvider(this) keeps one instance per activity across configuration changes.
     */
    private val todayVm by lazy { ViewModelProvider(this)[TodayViewModel::class.java] }
    private val leadsVm by lazy { ViewModelProvider(this)[LeadsViewModel::class.java] }
    private val leadDetailVm by lazy { ViewModelProvider(this)[LeadDetailViewModel::class.java] }
    private val uniqueVm by lazy { ViewModelProvider(this)[UniqueLeadsViewModel::class.java] }

    // Screen values read from the system and prefs; refreshed on every resume.
    private var callLogGranted by mutableStateOf(false)
    /**
     * Drives permissionsGranted together with callLogGranted; both must be true.
     */
    private var phoneStateGranted by mutableStateOf(false)
    /**
     * Zero means never synced; the screen then shows "Never" and no stale banner.
     */
    private var lastSyncedMillis by mutableLongStateOf(0L)
    /**
     * Set and cleared only on the main thread, so syncNow can use it to ignore overlapping
     * requests.
     */
    private var syncing by mutableStateOf(false)
    private var syncMessage by mutableStateOf("")
    /**
     * Start and end of today in epoch ms, end exclusive; recomputed on resume so a screen left
     * open overnight moves to the new day.
     */
    private var dayBounds by mutableStateOf(todayBounds())
    /**
     * Fallback shown until onResume reads a stored tenant name.
     */
    private var instituteName by mutableStateOf("GalroTra")
    private var userName by mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves no content set; routeAway has already started another screen and
        // finished this one.
        if (routeAway()) return

        setContent {
            GalroTraTheme {
                // rememberSaveable keeps the selected tab and the open lead across rotation and
                // process restore.
                val tab = rememberSaveable { mutableStateOf(Tab.TODAY) }
                val openLeadId = rememberSaveable { mutableStateOf<String?>(null) }
                val leadsState = leadsVm.state.collectAsStateWithLifecycle()
                val todayState by todayVm.state.collectAsStateWithLifecycle()

                // A 401 from the office for the device token: the office signed this phone out.
                val unauthorized = todayState.unauthorized || leadsState.value.unauthorized
                // Keyed on the flag, so the effect reruns only when it changes and signs out once
                // it turns true.
                LaunchedEffect(unauthorized) {
                    if (unauthorized) signOut(this@MainActivity, byOffice = true)
                }

                val leads = leadsState.value.leads
                val bounds = dayBounds
                // Regrouping happens only when the lead list or the day bounds change, not on
                // every recomposition.
                val grouped = remember(leads, bounds) { FollowUps.group(leads, bounds.first, bounds.second) }
                val overdueLeads = grouped.overdue.map { OverdueNotification(it.id, it.name, it.phone) }
                // Badge count for the bottom bar; for example, 2 overdue and 3 due today give 5.
                val dueCount = grouped.overdue.size + grouped.today.size
                // Read on each recomposition; used for the last-sync label and the stale check, so
                // both refresh whenever the screen recomposes.
                val now = System.currentTimeMillis()

                // Descendants read the dealer flag of the latest leads state through LocalDealer
                // without it being passed down.
                CompositionLocalProvider(LocalDealer provides leadsState.value.dealer) {
                    // Stale means synced at least once and more than SYNC_STALE_MS ago; for
                    // example, a sync 7 hours old shows the banner, while one 5 hours old does
                    // not.
                    Scaffold(
                        topBar = {
                            GalroTraHeaderContent(
                                instituteName, userName, overdueLeads, { signOut(this@MainActivity) },
                                tab, openLeadId, todayVm, leadsVm, uniqueVm,
                            )()
                        },
                        bottomBar = { NavigationBarContent(tab, leadsVm, openLeadId, dueCount)() },
                        content = GalroTraAppContent(
                            permissionSummary = permissionSummary(),
                            permissionsGranted = callLogGranted && phoneStateGranted,
                            lastSync = if (lastSyncedMillis <= 0L) "Never" else FollowUps.whenLabel(lastSyncedMillis, now),
                            syncing = syncing,
                            syncMessage = syncMessage,
                            deviceLabel = "${Build.MANUFACTURER} ${Build.MODEL}",
                            onOpenAppSettings = ::openAppSettings,
                            onShowIntro = { startActivity(Intent(this@MainActivity, OnboardingActivity::class.java)) },
                            onSyncNow = ::syncNow,
                            tab = tab,
                            todayVm = todayVm,
                            dayBounds = bounds,
                            leadsState = leadsState,
                            leadsVm = leadsVm,
                            openLeadId = openLeadId,
                            leadDetailVm = leadDetailVm,
                            uniqueVm = uniqueVm,
                            syncStale = lastSyncedMillis > 0L && now - lastSyncedMillis > SYNC_STALE_MS,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Also runs right after onCreate, so the first load and sync happen here, not in onCreate.
     */
    override fun onResume() {
        super.onResume()
        // Signed out, onboarding reset or exemption withdrawn while away: leave again.
        if (isFinishing || routeAway()) return
        // Permissions can be changed in system settings while the app is away, so they are read
        // again on each resume.
        callLogGranted = granted(Manifest.permission.READ_CALL_LOG)
        phoneStateGranted = granted(Manifest.permission.READ_PHONE_STATE)
        lastSyncedMillis = SyncPrefs.getLastSynced(this)
        dayBounds = todayBounds()
        instituteName = AuthStore.getTenantName(this) ?: "GalroTra"
        userName = AuthStore.getUserName(this) ?: ""
        // The view models load nothing on their own; these calls are their only load on return to
        // the screen.
        todayVm.refresh()
        leadsVm.refresh()
        uniqueVm.load()
        // Runs last, after the lists have started loading; its own success refreshes the today and
        // unknown-number data again.
        syncNow()
    }

    /**
     * Starts the first screen whose condition is not met yet (sign-in, onboarding, battery
     * exemption) and finishes this one. False when the main screen may show.
     */
    private fun routeAway(): Boolean {
        // Order matters: the first unmet condition wins, so a signed-out phone always goes to
        // sign-in before onboarding or the battery gate.
        val next = when {
            // A paired phone holds a device token just as a signed-in one does.
            !AuthStore.isSignedIn(this) && !AuthStore.isPaired(this) -> LoginActivity::class.java
            !OnboardingPrefs.isDone(this) -> OnboardingActivity::class.java
            !isExemptFromBatteryOptimization() -> BatteryOptimizationActivity::class.java
            else -> return false
        }
        // Finishing means the back button does not return to a main screen whose conditions are
        // unmet.
        startActivity(Intent(this, next))
        finish()
        return true
    }

    /** The same check as BatteryOptimizationActivity's, so the two never send each other back. */
    private fun isExemptFromBatteryOptimization(): Boolean {
        // With no PowerManager available, the phone is treated as exempt so the user is not stuck
        // at the gate.
        val pm = ContextCompat.getSystemService(this, PowerManager::class.java) ?: return true
        return pm.isIgnoringBatteryOptimizations(packageName)
    }

    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Example output: "Call log: allowed · Phone state: not allowed".
     */
    private fun permissionSummary(): String {
        fun word(ok: Boolean) = if (ok) "allowed" else "not allowed"
        return "Call log: ${word(callLogGranted)} · Phone state: ${word(phoneStateGranted)}"
    }

    /**
     * Opens this app's own system details page, where the user can grant the call-log and
     * phone-state permissions.
     */
    private fun openAppSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    /** Sends the call log to the office off the main thread; a second call while one runs is ignored. */
    private fun syncNow() {
        // Because syncing is set before the coroutine starts, a second tap or resume during a sync
        // does nothing.
        if (syncing) return
        syncing = true
        syncMessage = ""
        lifecycleScope.launch {
            // The network call blocks, so it runs on the IO dispatcher; the rest of the coroutine
            // resumes on the main thread through lifecycleScope.
            val result = withContext(Dispatchers.IO) { SyncApi.syncCalls(applicationContext) }
            // Cleared before the result is handled, so a failed or unauthorized sync also releases
            // the guard.
            syncing = false
            when (result) {
                is SyncApi.Result.Ok -> {
                    // Re-read from prefs because SyncApi stored the time when the sync started.
                    lastSyncedMillis = SyncPrefs.getLastSynced(this@MainActivity)
                    // Plural check: 1 gives "Sent 1 call", 0 or 3 give "calls".
                    syncMessage = "Sent ${result.sent} call${if (result.sent == 1) "" else "s"} to the office."
                    // The office's numbers and the unknown numbers follow the calls just sent.
                    todayVm.refresh()
                    uniqueVm.load()
                }
                // The office rejected the device token, so the stored session is cleared and
                // sign-in opens with the reason shown.
                SyncApi.Result.Unauthorized -> signOut(this@MainActivity, byOffice = true)
                SyncApi.Result.Failed -> syncMessage = "Sync failed. Check your internet and try again."
            }
        }
    }

    /**
     * Start of today to start of tomorrow in the device zone; using atStartOfDay rather than
     * adding 24 hours keeps days of 23 or 25 hours correct.
     */
    private fun todayBounds(): Pair<Long, Long> {
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        return Pair(
            today.atStartOfDay(zone).toInstant().toEpochMilli(),
            today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(),
        )
    }

    /**
     * SYNC_STALE_MS is 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    private companion object {
        /** A last sync older than this shows the stale-sync banner. */
        const val SYNC_STALE_MS = 6 * 60 * 60 * 1000L
    }
}
