package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Message shown when the login has no access to students.
 */
internal object StudentsDeniedItem {
  @Composable
  public operator fun LazyItemScope.invoke() {
    MutedLine(
      text = "Your login cannot see students. Ask the institute owner to tick " + "Students for you in Settings \u203a Users on the dashboard."
    )
  }
}
