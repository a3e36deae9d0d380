/*
 * Shows the scheduled-demo count as a stat card in the leads list.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.runtime.Composable
import `in`.galrotra.telecaller.data.StageLabels
import `in`.galrotra.telecaller.ui.theme.stageDemoScheduled

internal class DemoScheduledItem(private val demoScheduled: Int, private val dealer: Boolean) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The text and background colours both come from the stageDemoScheduled pair, and
        // StageLabels picks the label from the dealer flag.
        StatCard(
            Icons.Filled.CalendarMonth,
            demoScheduled,
            StageLabels.demoScheduledStat(dealer),
            stageDemoScheduled.text,
            stageDemoScheduled.background
        )
    }
}
