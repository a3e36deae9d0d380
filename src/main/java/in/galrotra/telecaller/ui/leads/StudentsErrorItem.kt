/*
 * Renders the failure message for a student search as a muted line inside a lazy list item.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Message shown when the student search fails.
 */
internal object StudentsErrorItem {
  @Composable
  public operator fun LazyItemScope.invoke() {
    MutedLine(
      text = "Could not search students. Check the internet and try again."
    )
  }
}
