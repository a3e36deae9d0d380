/*
 * Draws a filter's label in medium label type as the content of the unselected, outlined filter
 * button; the row scope is ignored.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class UniqueFilterOutlinedLabel(
    private val filter: UniqueFilter,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(text = filter.label, style = MaterialTheme.typography.labelMedium)
    }
}
