/*
 * Lays out a row of filter buttons, one per UniqueFilter entry in declaration order. Reading the
 * shared selection state while composing makes the row recompose whenever it changes. The entry
 * equal to the state gets a filled blue Button and each other entry an OutlinedButton. A click
 * writes that entry into the state, so on the next recomposition the filled style moves to the
 * clicked entry.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.ui.theme.bluePrimary

internal class UniqueFilterRowItem(
    private val filterState: MutableState<UniqueFilter>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The state always holds one non-null entry, so exactly one button in the row is drawn
            // filled.
            UniqueFilter.entries.forEach { filter ->
                if (filter == filterState.value) {
                    Button(
                        onClick = remember(filter) { UniqueFilterSelectAction(filter, filterState) },
                        colors = ButtonDefaults.buttonColors(containerColor = bluePrimary),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                        content = { UniqueFilterSelectedLabel(filter)(this) },
                    )
                } else {
                    // remember is keyed by the filter, so each handler survives recompositions; a
                    // button that switches style gets a fresh handler from the other branch's
                    // remember.
                    OutlinedButton(
                        onClick = remember(filter) { UniqueFilterOutlinedSelectAction(filter, filterState) },
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                        content = { UniqueFilterOutlinedLabel(filter)(this) },
                    )
                }
            }
        }
    }
}
