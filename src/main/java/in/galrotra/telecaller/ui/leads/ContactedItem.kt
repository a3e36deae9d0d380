/*
 * Shows the contacted count as a stat card in one lazy list item, with the positive theme colors.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.runtime.Composable
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.positiveSoft

@Composable
internal fun LazyItemScope.ContactedItem(
    contacted: Int,
) {
    // Passes positive and positiveSoft where TotalLeadsItem passes bluePrimary and blueSoft.
    StatCard(Icons.Filled.Phone, contacted, "Contacted", positive, positiveSoft)
}
