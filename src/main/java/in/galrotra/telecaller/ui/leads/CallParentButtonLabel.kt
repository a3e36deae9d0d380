/*
 * Fills a button row with a small phone icon followed by the label, both emitted in order into the
 * RowScope the caller supplies.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Content of the "Call parent" button.
 */
internal object CallParentButtonLabel {
  @Composable
  public operator fun RowScope.invoke() {
    Icon(
      imageVector = Icons.Default.Phone,
      contentDescription = null,
      modifier = Modifier.size(16.dp)
    )
    // The two leading spaces are the only gap between the icon and the text.
    Text(
      text = "  Call parent"
    )
  }
}
