/*
 * Renders the row of stat cards as a lazy list item. The four counts are fixed when the item is
 * built. The dealer value is read from UI state on each composition and handed to the row along
 * with them.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class StatCardsItem(
    private val totalCount: Int,
    private val contactedCount: Int,
    private val demoScheduledCount: Int,
    private val convertedCount: Int,
    private val state: State<LeadsUiState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Read inside invoke, so a change to the dealer value recomposes this item even though the
        // counts stay as constructed.
        val dealer = state.value.dealer
        StatCardsRow(
            totalCount = totalCount,
            contactedCount = contactedCount,
            demoScheduledCount = demoScheduledCount,
            convertedCount = convertedCount,
            dealer = dealer,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp),
        )
    }
}
