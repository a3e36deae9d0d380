/*
 * Draws a close icon whose accessibility label says it clears the search; it has no click
 * handling, so the clearing action belongs to its host.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Icon that clears the search query.
 */
internal object ClearSearchIcon {
  @Composable
  public operator fun invoke() {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "Clear search"
    )
  }
}
