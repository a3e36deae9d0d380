/*
 * Shows the total number of leads as a stat card in one lazy list item, with the blue theme
 * colors.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.runtime.Composable
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.bluePrimary

// Stat cards, one lazy item each.
@Composable
internal fun LazyItemScope.TotalLeadsItem(
    total: Int,
) {
    // Uses the groups icon and pairs bluePrimary with blueSoft, in the slots ContactedItem fills
    // with positive colors.
    StatCard(Icons.Filled.Groups, total, "Total Leads", bluePrimary, blueSoft)
}
