/*
 * Renders the single-line leads search box as a lazy list item. Its text is the query in UI state,
 * and each edit goes back through SearchQueryChange to the view model. The field keeps no text of
 * its own, so it shows only what the view model has stored. A search icon sits at the start and
 * the clear slot at the end.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.ui.theme.onSurfaceMuted

internal class SearchFieldItem(
    private val state: State<LeadsUiState>,
    private val vm: LeadsViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = OutlinedTextField(
        value = state.value.query,
        onValueChange = SearchQueryChange(vm),
        placeholder = {
            Text("Search leads, course or phone", color = onSurfaceMuted)
        },
        leadingIcon = {
            Icon(Icons.Filled.Search, null, tint = onSurfaceMuted)
        },
        trailingIcon = { SearchClearIconSlot(state, vm)() },
        singleLine = true,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 16.dp),
    )
}
