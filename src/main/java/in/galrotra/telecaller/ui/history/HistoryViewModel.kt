package `in`.galrotra.telecaller.ui.history

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import `in`.galrotra.telecaller.CallLogReader
import `in`.galrotra.telecaller.CallRecord
import `in`.galrotra.telecaller.SyncPrefs
import `in`.galrotra.telecaller.data.CallFilter
import `in`.galrotra.telecaller.data.CallGrouping
import `in`.galrotra.telecaller.data.CallOverlay
import `in`.galrotra.telecaller.data.CallOverlayApi
import `in`.galrotra.telecaller.data.OverlayCache
import `in`.galrotra.telecaller.data.OverlayResult
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the loaded records and overlays and regroups them whenever the
 * selected day or the chip filter changes — only the pure grouping step runs
 * again, so switching days never re-reads the call log or the network cache.
 */
class HistoryViewModel(app: Application) : AndroidViewModel(app) {

    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    /**
     * These are replaced only by refresh; setFilter and selectDay regroup them without reading the
     * log or the cache again.
     */
    private var records: List<CallRecord> = emptyList()
    private var overlays: Map<String, CallOverlay> = emptyMap()

    fun setFilter(filter: CallFilter) {
        _state.value = _state.value.copy(filter = filter)
        regroup()
    }

    fun selectDay(day: LocalDate?) {
        _state.value = _state.value.copy(selectedDay = day)
        regroup()
    }

    /** Reads the device call log, paints it, then bridges the server overlay in. */
    fun refresh() {
        val app = getApplication<Application>()
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_CALL_LOG)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // No permission: nothing is loaded and the group list is cleared.
            _state.value = _state.value.copy(hasPermission = false, groups = emptyList())
            return
        }
        viewModelScope.launch {
            val zone = ZoneId.systemDefault()
            val today = LocalDate.now(zone)
            // Oldest day first and today last, so seven days ending today; if today is the 10th,
            // days run from the 4th to the 10th.
            val days = (0..6).map { today.minusDays(6L - it) }
            val start = days.first().atStartOfDay(zone).toInstant().toEpochMilli()
            // The end is the next midnight, so the range covers all of today, including calls made
            // after this refresh starts.
            val end = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()

            records = withContext(Dispatchers.IO) { CallLogReader.readBetween(app, start, end) }

            // Paint from the cache first — offline history still shows its
            // notes — then let the network fetch replace it. A genuinely empty
            // log with no cache isn't a "sync failed" situation, so the banner
            // only shows when there's at least one call we couldn't label.
            overlays = withContext(Dispatchers.IO) { OverlayCache.read(app, days.first(), today) }.orEmpty()
            _state.value = _state.value.copy(
                hasPermission = true,
                days = days,
                counts = CallGrouping.countsByDay(records, days, zone),
                overlayStale = overlays.isEmpty() && records.isNotEmpty(),
            )
            regroup()

            when (val result = withContext(Dispatchers.IO) {
                CallOverlayApi.fetch(app, days.first(), today)
            }) {
                is OverlayResult.Ok -> {
                    // A successful fetch replaces the cached overlays entirely rather than merging
                    // with them.
                    overlays = result.overlays
                    _state.value = _state.value.copy(overlayStale = false)
                    regroup()
                }
                // Cached overlays and the overlayStale flag are left as they were.
                OverlayResult.Unauthorized -> {
                    _state.value = _state.value.copy(
                        unauthorized = true,
                    )
                }
                // Cached overlays stay in place, so notes already shown are kept while the banner
                // appears.
                OverlayResult.Failed -> {
                    _state.value = _state.value.copy(overlayStale = true)
                }
            }
        }
    }

    private fun regroup() {
        val zone = ZoneId.systemDefault()
        val state = _state.value
        val day = state.selectedDay
        // Chips count across the whole week; the group list shows one day.
        // A zone-local day, never a UTC one.
        val visible = if (day == null) {
            // With no selected day, every loaded record from the week is grouped.
            records
        } else {
            val start = day.atStartOfDay(zone).toInstant().toEpochMilli()
            val end = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
            // A half-open range, so a call at exactly the next midnight counts only toward the
            // following day.
            records.filter { it.occurredAtMillis in start until end }
        }
        // The last-synced time is read again on each regroup, so every regroup picks up its
        // current value.
        _state.value = state.copy(
            groups = CallGrouping.build(
                records = visible,
                overlays = overlays,
                syncBaselineMillis = SyncPrefs.getLastSynced(getApplication()),
                filter = state.filter,
            ),
        )
    }
}
