package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Empty box that leaves space at the bottom of the leads list.
 */
internal object BottomSpacerItem {
  @Composable
  public operator fun LazyItemScope.invoke() {
    // The box has no content; its only size comes from the 24 dp bottom padding.
    Box(
      modifier = Modifier.padding(bottom = 24.dp)
    )
  }
}
