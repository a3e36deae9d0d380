/*
 * Renders one lost-reason menu entry as plain text of its label.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LostReasonOptionLabel(
    label: String,
) {
    Text(text = label)
}
