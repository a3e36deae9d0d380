/*
 * Renders the lead at a given lazy list index as a task row showing its name and phone, with the
 * same 16dp by 4dp padding the call group rows use.
 */
package `in`.galrotra.telecaller.ui.today

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.TelecallerLead

class LeadTaskRowItem(
    private val leads: List<TelecallerLead>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must fall within leads, or the list lookup throws.
        TaskRow(
            leads[index].name,
            leads[index].phone,
            Modifier.padding(
                horizontal = 16.dp,
                vertical = 4.dp
            )
        )
    }
}
