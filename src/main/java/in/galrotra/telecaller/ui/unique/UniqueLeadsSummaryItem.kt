/*
 * Builds the blue summary header: a bold title, a dimmer one-line subtitle and a horizontally
 * scrolling row of stat cards. The cards come from StatCardsRow, which is handed the UI state and
 * the three call counts this item was constructed with.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.ui.theme.bluePrimary

/**
 * Lazy-list item content for the summary header. It holds the UI state and three call counts so
 * the stat cards row can be built from them. Call it inside an item: `item { UniqueLeadsSummaryItem(..)(this) }`.
 */
internal class UniqueLeadsSummaryItem(
    private val state: State<UniqueLeadsUiState>,
    private val totalCalls: Int,
    private val connectedCount: Int,
    private val notConnectedCount: Int,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // background is applied before padding, so the blue also fills the 16dp inset around the
        // texts and the cards.
        Column(
            modifier = Modifier
                .background(bluePrimary)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Not in CRM",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            // White at 85% opacity keeps the subtitle visually below the title, and its 14dp
            // bottom padding spaces it from the cards.
            Text(
                text = "Numbers you have dealt with that are not in the CRM yet.",
                modifier = Modifier.padding(top = 2.dp, bottom = 14.dp),
                color = Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodySmall,
            )
            // remember keyed on all four inputs passes the same content lambda across
            // recompositions until one of them changes, and only then builds a new StatCardsRow.
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                content = remember(state, totalCalls, connectedCount, notConnectedCount) {
                    { StatCardsRow(state, totalCalls, connectedCount, notConnectedCount)(this) }
                },
            )
        }
    }
}
