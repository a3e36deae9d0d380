/*
 * Draws the refresh icon tinted white, with a content description so screen readers announce it.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * White refresh icon.
 */
internal object HomeHeaderRefreshIcon {
  @Composable
  public operator fun invoke() {
    // The tint is fixed white and ignores the theme's content color.
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = "Refresh",
      tint = Color.White
    )
  }
}
