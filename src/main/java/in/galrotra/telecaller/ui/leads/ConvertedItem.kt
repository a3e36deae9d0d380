/*
 * Shows the converted-leads count as a stat card in the leads list, using the positive theme
 * colours.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.runtime.Composable
import `in`.galrotra.telecaller.data.StageLabels
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.positiveSoft

internal class ConvertedItem(private val converted: Int, private val dealer: Boolean) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The label comes from StageLabels.convertedStat, chosen by the dealer flag, so the card's
        // wording follows the account type while the count stays the same.
        StatCard(
            Icons.Filled.EmojiEvents,
            converted,
            StageLabels.convertedStat(dealer),
            positive,
            positiveSoft
        )
    }
}
