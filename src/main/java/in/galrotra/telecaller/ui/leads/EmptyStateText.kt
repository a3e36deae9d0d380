/*
 * Builds the one line of text shown when the leads list has nothing to show. It reads the error,
 * filter and dealer from the current LeadsUiState.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.StageLabels
import `in`.galrotra.telecaller.ui.theme.textMuted

/**
 * Shows the error message, or "No leads in <filter>." when there is none.
 */
@Composable
internal fun LazyItemScope.EmptyStateText(
    state: State<LeadsUiState>,
) {
    // A non-null error always wins. The filter label is built only when error is null, from both
    // the filter and the dealer.
    val text =
        state.value.error
            ?: "No leads in ${StageLabels.filterLabel(
                state.value.filter,
                state.value.dealer,
            )}."
    // The two padding calls stack, giving 24dp above and 16dp on each side. The muted color sets
    // it apart from list rows.
    Text(
        text = text,
        modifier = Modifier.padding(top = 24.dp).padding(horizontal = 16.dp),
        style = MaterialTheme.typography.bodyMedium,
        color = textMuted,
    )
}
