/*
 * Shows an indeterminate spinner as a lazy list item during a student search.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Progress indicator shown while students are being searched.
 */
internal object StudentsLoadingItem {
  @Composable
  public operator fun LazyItemScope.invoke() {
    // The paddings stack: 16dp left and right, then 8dp above, insetting the spinner from the list
    // edges.
    CircularProgressIndicator(
      modifier = Modifier
        .padding(horizontal = 16.dp)
        .padding(
          top = 8.dp
        )
    )
  }
}
