/*
 * Emits the content of the student call button: a phone icon and then its label, placed side by
 * side by the caller's row.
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
 * Content of the "Call student" button.
 */
internal object CallStudentButtonLabel {
  @Composable
  public operator fun RowScope.invoke() {
    // The null content description leaves the icon unannounced, so the following text carries the
    // meaning.
    Icon(
      imageVector = Icons.Default.Phone,
      contentDescription = null,
      modifier = Modifier.size(16.dp)
    )
    Text(
      text = "  Call student"
    )
  }
}
