/*
 * Builds the stats header of the Today list as a lazy list item. Two figures arrive as
 * preformatted strings at construction and never change for this instance. The other two are read
 * from the UI state on each composition, so they stay current without rebuilding the item. All
 * four tiles share one row and get equal width and height.
 */
package `in`.galrotra.telecaller.ui.today

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Row of four equally sized stat tiles shown at the top of the Today list.
internal class TodayStatsItem(
    private val uniqueLeads: String,
    private val avgDurationSec: String,
    private val state: State<TodayUiState>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        // The two padding calls add up to 16dp on each side plus 14dp on top. IntrinsicSize.Min
        // makes the row as tall as the tallest tile needs, and each tile's fillMaxHeight then
        // stretches to that height, so a tile whose label wraps doesn't leave its neighbours
        // shorter. Widths come from weight(1f) after the gaps: on a 360dp screen, 360 − 32 padding
        // − 3×8 gaps = 304dp, so each tile is 76dp.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp)
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // uniqueLeads is shown exactly as given, so the caller does any number formatting.
            SmallStat(
                Icons.Filled.PersonAdd,
                uniqueLeads,
                "People Reached",
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
            // Reading state.value here makes the row recompose when counts change;
            // uniqueLeads and avgDurationSec are fixed strings captured at construction.
            SmallStat(
                Icons.Filled.Groups,
                state.value.totalLeadsCount.toString(),
                "Total Leads",
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
            // The count is converted with plain toString, with no grouping, so 1234 shows as
            // "1234".
            SmallStat(
                Icons.Filled.EmojiEvents,
                state.value.conversionsCount.toString(),
                "Conversions",
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
            // avgDurationSec is shown verbatim, so any unit or rounding comes from the caller.
            SmallStat(
                Icons.Filled.Timer,
                avgDurationSec,
                "Avg. Duration",
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
        }
    }
}
