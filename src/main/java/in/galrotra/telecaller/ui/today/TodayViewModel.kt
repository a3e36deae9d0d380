/*
 * Drives the today screen: it reads the device call log for today and for a chosen stats period,
 * lays server overlay data over the call groups, and pulls leads and progress metrics from the
 * backend, publishing everything through one StateFlow of TodayUiState. refresh is the main entry
 * point: it checks READ_CALL_LOG, starts a stats load, shows groups built from cached overlays,
 * then from a fresh fetch, then computes direction counts and follow-ups, and finally calls
 * loadProgress. Each stage copies the current state and replaces only its own fields, so later
 * stages keep earlier results. Blocking reads and network calls run on Dispatchers.IO inside
 * viewModelScope.
 */
package `in`.galrotra.telecaller.ui.today

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import `in`.galrotra.telecaller.AuthStore
import `in`.galrotra.telecaller.CallLogReader
import `in`.galrotra.telecaller.R
import `in`.galrotra.telecaller.SyncPrefs
import `in`.galrotra.telecaller.data.CallFilter
import `in`.galrotra.telecaller.data.CallGrouping
import `in`.galrotra.telecaller.data.CallOverlayApi
import `in`.galrotra.telecaller.data.CallStats
import `in`.galrotra.telecaller.data.FollowUps
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.LeadsApi
import `in`.galrotra.telecaller.data.LeadsResult
import `in`.galrotra.telecaller.data.OverlayCache
import `in`.galrotra.telecaller.data.OverlayResult
import `in`.galrotra.telecaller.data.StatsPeriod
import `in`.galrotra.telecaller.ui.components.CallBreakdown
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class TodayViewModel(app: Application) : AndroidViewModel(app) {

    private val _state = MutableStateFlow(TodayUiState())
    val state: StateFlow<TodayUiState> = _state.asStateFlow()

    /**
     * One client is kept for the life of the ViewModel; only loadProgress sends requests through
     * it.
     */
    private val client = OkHttpClient()

    /**
     * The period is stored before loading so that the staleness check in loadStats compares
     * against this new selection.
     */
    fun selectPeriod(period: StatsPeriod) {
        _state.value = _state.value.copy(statsPeriod = period)
        loadStats(period)
    }

    private fun loadStats(period: StatsPeriod) {
        val app = getApplication<Application>()
        // Without permission it returns quietly and leaves earlier stats in place, unlike refresh,
        // which clears the groups.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_CALL_LOG) !=
            PackageManager.PERMISSION_GRANTED) return
        viewModelScope.launch {
            val zone = ZoneId.systemDefault()
            val today = LocalDate.now(zone)
            // The window runs from local midnight of the period's first day up to the next local
            // midnight after today, so today's calls are included; if firstDay returns today, the
            // window is one local day.
            val from = period.firstDay(today).atStartOfDay(zone).toInstant().toEpochMilli()
            val to = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
            val stats = withContext(Dispatchers.IO) { CallStats.from(CallLogReader.readBetween(app, from, to)) }
            // The user may have switched periods while we were reading — only
            // adopt the result if it still matches what's selected.
            if (_state.value.statsPeriod == period) {
                _state.value = _state.value.copy(stats = stats)
            }
        }
    }

    fun refresh() {
        val app = getApplication<Application>()
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_CALL_LOG) !=
            PackageManager.PERMISSION_GRANTED) {
            // Groups are cleared so a list read under an earlier grant does not stay visible once
            // permission is gone.
            _state.value = _state.value.copy(hasPermission = false, groups = emptyList())
            return
        }
        viewModelScope.launch {
            val zone = ZoneId.systemDefault()
            val today = LocalDate.now(zone)
            val dayStart = today.atStartOfDay(zone).toInstant().toEpochMilli()
            val dayEnd   = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
            // Refresh the stats summary alongside the call list.
            loadStats(_state.value.statsPeriod)

            val records = withContext(Dispatchers.IO) {
                CallLogReader.readBetween(app, dayStart, dayEnd)
            }

            // A missing cache becomes an empty map, so the list can be shown at once before the
            // network fetch finishes.
            val cached = withContext(Dispatchers.IO) { OverlayCache.read(app, today, today) } ?: emptyMap()
            // overlayStale is true only when there are calls but no cached overlays; with no calls
            // there is nothing to overlay.
            _state.value = _state.value.copy(
                hasPermission = true,
                groups = CallGrouping.build(
                    records, cached, SyncPrefs.getLastSynced(app), CallFilter()
                ),
                overlayStale = cached.isEmpty() && records.isNotEmpty(),
            )

            // Only Ok rebuilds the groups; Unauthorized and Failed keep the cached groups. In
            // every case the code continues to the counts and leads below.
            when (val result = withContext(Dispatchers.IO) { CallOverlayApi.fetch(app, today, today) }) {
                is OverlayResult.Ok -> _state.value = _state.value.copy(
                    overlayStale = false,
                    groups = CallGrouping.build(
                        records, result.overlays, SyncPrefs.getLastSynced(app), CallFilter()
                    ),
                )
                // The backend rejected our token; surface the auth problem.
                OverlayResult.Unauthorized ->
                    _state.value = _state.value.copy(unauthorized = true)
                OverlayResult.Failed ->
                    _state.value = _state.value.copy(overlayStale = true)
            }

            // Per-direction counts over the displayed call rows.
            val allRows = _state.value.groups.flatMap { it.calls }
            // Counts come from the rows inside groups, so they follow whatever CallGrouping.build
            // kept rather than the raw records; a direction matching none of the three strings is
            // counted nowhere.
            val outgoingCount = allRows.count { it.record.direction == "outgoing" }
            val incomingCount = allRows.count { it.record.direction == "incoming" }
            val missedCount   = allRows.count { it.record.direction == "missed" }
            val breakdown = CallBreakdown(outgoingCount, incomingCount, missedCount)

            // Follow-ups due by the end of today.
            val leadsResult = withContext(Dispatchers.IO) { LeadsApi.fetchMyLeads(app) }
            // Any result other than Ok gives null leads, so every lead count below becomes zero
            // and both lists empty, overwriting earlier values.
            val leads = (leadsResult as? LeadsResult.Ok)?.leads
            // dayEnd, the next local midnight, is the cutoff passed to both due and upcoming.
            val dueList = leads?.let { FollowUps.due(it, dayEnd) } ?: emptyList()
            val upcomingList = leads?.let { FollowUps.upcoming(it, dayEnd) } ?: emptyList()
            val activeCount = leads?.count { it.isActive } ?: 0

            // Pipeline-level lead counts.
            val totalLeads = leads?.size ?: 0
            val enrolledLeads = leads?.count { it.stage == LeadStage.ENROLLED } ?: 0

            _state.value = _state.value.copy(
                callBreakdown       = breakdown,
                followUpsDueToday   = dueList.size,
                activeLeadsCount    = activeCount,
                dueFollowUps    = dueList,
                upcomingFollowUps   = upcomingList,
                totalLeadsCount     = totalLeads,
                conversionsCount    = enrolledLeads,
            )

            // Pull metrics, targets and the user name from the backend.
            loadProgress(app)
        }
    }

    private suspend fun loadProgress(context: android.content.Context) {
        // With no device token it returns without touching state, so metrics and progressFailed
        // keep their previous values.
        val deviceToken = AuthStore.getDeviceToken(context) ?: return
        val apiBase = context.getString(R.string.api_base_url)

        // Three-state result:
        //  - body string  → success, parse
        //  - "401"        → auth invalid, surface to user
        //  - null         → transient failure (offline/5xx), keep cards, mark stale
        val raw: String? = withContext(Dispatchers.IO) {
            try {
                val req = Request.Builder()
                    .url("$apiBase/v1/telecaller/me/progress")
                    .addHeader("Authorization", "Bearer $deviceToken")
                    .get().build()
                // use closes the response on every branch. The 401 check comes first because a 401
                // is also not successful. A successful response with no body yields null and is
                // handled like a transient failure.
                client.newCall(req).execute().use { resp ->
                    when {
                        resp.code == 401   -> "401"
                        !resp.isSuccessful -> null
                        else               -> resp.body?.string()
                    }
                }
            } catch (_: Exception) { null }
        }
        if (raw == null) {
            _state.value = _state.value.copy(progressFailed = true)
            return
        }
        if (raw == "401") {
            _state.value = _state.value.copy(unauthorized = true)
            return
        }
        try {
            val root = org.json.JSONObject(raw)
            // A missing object is replaced by an empty one, so optInt returns 0 for each of its
            // keys.
            val m = root.optJSONObject("metrics") ?: org.json.JSONObject()
            val t = root.optJSONObject("targets") ?: org.json.JSONObject()
            // Persist the display name reported by the server.
            val name = root.optString("userName").takeIf { it.isNotEmpty() && it != "null" }
            `in`.galrotra.telecaller.AuthStore.saveUserName(context, name)

            // A target of 0 or absent becomes null and no ratio is computed. For example, 30 calls
            // against a target of 40 gives 0.75; the ratio is not clamped, so 50 against 40 gives
            // 1.25.
            fun tile(label: String, valKey: String, targetKey: String): TodayMetric {
                val v = m.optInt(valKey)
                val target = t.optInt(targetKey).takeIf { it > 0 }
                val pct = target?.let { v.toFloat() / it.toFloat() }
                return TodayMetric(label, v.toString(), target, pct)
            }

            _state.value = _state.value.copy(
                metrics = listOf(
                    tile("Calls made",   "callsMade",       "callsMadeTarget"),
                    tile("Talk time (min)", "talkTimeMinutes", "talkTimeMinutesTarget"),
                    tile("Avg duration (s)", "avgDurationSec", "avgDurationSecFloor"),
                    tile("People reached", "uniqueLeads",    "uniqueLeadsTarget"),
                ),
                secondaryLine      = "${m.optInt("callsReceived")} received · ${m.optInt("missed")} missed",
                progressFailed     = false,
            )
        } catch (_: Exception) {
            // Partial / malformed body — same outcome as no response at all.
            _state.value = _state.value.copy(progressFailed = true)
        }
    }
}
