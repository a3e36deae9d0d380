package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Hint shown while the student search query is too short.
 */
internal object StudentsQueryTooShortItem {
  @Composable
  public operator fun LazyItemScope.invoke() {
    // Keep this 2-letter figure in step with the search's length check.
    MutedLine(
      text = "Type at least 2 letters to search students."
    )
  }
}
