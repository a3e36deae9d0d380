/*
 * Fills a lazy list scope with four StatCard items in a fixed order: unique numbers, total calls,
 * connected and not connected. The caller passes in the three call counts already computed, along
 * with the UI state holder, and uses this object wherever a LazyListScope content lambda is
 * expected.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.automirrored.filled.PhoneMissed
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.runtime.State

/** Overview strip: four stat cards side-by-side. */
internal class StatCardsRow(
    private val state: State<UniqueLeadsUiState>,
    private val totalCalls: Int,
    private val connectedCount: Int,
    private val notConnectedCount: Int,
) : (LazyListScope) -> Unit {
    override fun invoke(row: LazyListScope) {
        // The unique count is read from state.value each time the row is built. The other three
        // values stay fixed from when this object was constructed.
        row.item {
            StatCard(
                icon = Icons.Filled.PersonAdd,
                value = state.value.calls.size,
                label = "Unique Numbers",
            )
        }
        row.item {
            StatCard(
                icon = Icons.AutoMirrored.Filled.CallMade,
                value = totalCalls,
                label = "Total Calls",
            )
        }
        row.item {
            StatCard(
                icon = Icons.AutoMirrored.Filled.CallReceived,
                value = connectedCount,
                label = "Connected",
            )
        }
        row.item {
            StatCard(
                icon = Icons.AutoMirrored.Filled.PhoneMissed,
                value = notConnectedCount,
                label = "Not Connected",
            )
        }
    }
}
