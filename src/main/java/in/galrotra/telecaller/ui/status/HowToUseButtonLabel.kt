/*
 * Composable emitting one fixed "How to use this app" Text, callable only inside a RowScope such
 * as a Button's content.
 */
package `in`.galrotra.telecaller.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.HowToUseButtonLabel() {
    Text("How to use this app")
}
