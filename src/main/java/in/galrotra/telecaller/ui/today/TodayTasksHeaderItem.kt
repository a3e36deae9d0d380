/*
 * Renders the "Today's Tasks" section header as a lazy list item. It passes the stored
 * onNavigateToLeads callback unchanged to SectionHeader, with 16dp horizontal and 12dp vertical
 * padding.
 */
package `in`.galrotra.telecaller.ui.today

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TodayTasksHeaderItem(
    private val onNavigateToLeads: () -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        SectionHeader(
            "Today's Tasks",
            onNavigateToLeads,
            Modifier.padding(
                horizontal = 16.dp,
                vertical = 12.dp
            )
        )
    }
}
