/*
 * Supplies the trailing slot of the search field: a clear button that appears only while the query
 * in UI state is non-empty and empties it through the view model when tapped.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import `in`.galrotra.telecaller.ui.theme.onSurfaceMuted

internal class SearchClearIconSlot(
    private val state: State<LeadsUiState>,
    private val vm: LeadsViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The clear button is only shown while a query is typed
        if (state.value.query.isNotEmpty()) {
            IconButton(
                onClick = ClearSearchAction(vm),
                content = {
                    Icon(Icons.Filled.Clear, null, tint = onSurfaceMuted)
                },
            )
        }
    }
}
