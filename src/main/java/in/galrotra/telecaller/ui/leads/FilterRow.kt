/*
 * Draws a horizontally scrolling row of filter buttons, one per LeadFilter entry, as an item of a
 * lazy list. Each recomposition reads state.value for the active filter and the dealer. The dealer
 * picks the label text through StageLabels.filterLabel. Every tap hands its filter to
 * vm.setFilter, and the new state then decides which button looks active.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.StageLabels
import `in`.galrotra.telecaller.ui.theme.bluePrimary

internal class FilterRow(
    private val state: State<LeadsUiState>,
    private val vm: LeadsViewModel,
) {
    @Composable
operator fun LazyItemScope.invoke(
) {
    // The horizontal padding comes after horizontalScroll, so it pads the scrolled content. The
    // first and last buttons sit 16dp in from the edges, yet can scroll right up to them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp, bottom = 4.dp)
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Buttons follow the enum's declaration order.
        LeadFilter.entries.forEach { f ->
            // The active filter is shown as a filled button, the others as outlined ones
            if (f == state.value.filter) {
                androidx.compose.material3.Button(
                    onClick = { vm.setFilter(f) },
                    colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                        containerColor = bluePrimary,
                        contentColor = Color.White,
                    ),
                ) { Text(StageLabels.filterLabel(f, state.value.dealer)) }
            } else {
                OutlinedButton(onClick = { vm.setFilter(f) }) {
                    Text(StageLabels.filterLabel(f, state.value.dealer))
                }
            }
        }
    }
}
}
