/*
 * Renders one call group as a row in a lazy list. The group is picked by index, and its expanded
 * flag lives in a shared snapshot map keyed by the normalized phone, which the row's click
 * toggles.
 */
package `in`.galrotra.telecaller.ui.today

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.CallGroup
import `in`.galrotra.telecaller.ui.components.CallGroupRow

class CallGroupItem(
    private val groups: List<CallGroup>,
    private val expanded: SnapshotStateMap<String, Boolean>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val g = groups[index]
        // A missing key counts as collapsed, so a group stays closed until its row is first
        // tapped.
        val isExpanded = expanded[g.phoneNormalized] == true
        // The click writes the negation of the value read during this composition, and that map
        // write triggers recomposition.
        CallGroupRow(
            g,
            isExpanded,
            { expanded[g.phoneNormalized] = !isExpanded },
            Modifier.padding(
                horizontal = 16.dp,
                vertical = 4.dp
            )
        )
    }
}
