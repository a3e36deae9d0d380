package `in`.galrotra.telecaller.ui.history

import `in`.galrotra.telecaller.data.CallFilter
import `in`.galrotra.telecaller.data.CallGroup
import java.time.LocalDate

/** UI state for the history screen. */
data class HistoryUiState(
    val hasPermission: Boolean = false,
    val days: List<LocalDate> = emptyList(),
    val counts: List<Int> = emptyList(),
    val selectedDay: LocalDate? = null,
    val filter: CallFilter = CallFilter(),
    val groups: List<CallGroup> = emptyList(),
    val overlayStale: Boolean = false,
    val unauthorized: Boolean = false,
)
