/*
 * Renders one dropdown item per LOST_REASONS entry. Choosing an item stores that entry's reason
 * key in the shared pending reason and closes the menu.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class LostReasonMenuContent(
    private val lostReasonMenuOpen: MutableState<Boolean>,
    private val pendingLostReason: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        for ((reason, label) in LOST_REASONS) {
            DropdownMenuItem(
                text = { Text(label) },
                onClick =
                    remember(reason) {
                        {
                            // The key, not the displayed label, is what LostStageConfirmAction
                            // later sends as the lost reason.
                            pendingLostReason.value = reason
                            lostReasonMenuOpen.value = false
                        }
                    },
            )
        }
    }
}
