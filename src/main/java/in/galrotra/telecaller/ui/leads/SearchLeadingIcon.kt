/*
 * Draws a decorative magnifier icon for the search field.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Search icon.
 */
internal object SearchLeadingIcon {
  @Composable
  public operator fun invoke() {
    // A null content description keeps screen readers from announcing this icon.
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = null
    )
  }
}
