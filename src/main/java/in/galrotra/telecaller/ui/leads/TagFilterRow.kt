/*
 * Draws an "All tags" button, then one button per entry in availableTags, all read from the
 * current LeadsUiState. The chosen tag lives in tagFilter, and null means no tag is chosen. Each
 * button's click handler comes from a helper given the view model, and the tag where one is
 * needed.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.ui.theme.bluePrimary

// Horizontally scrolling tag filter; the active choice is drawn as a filled button.
@Composable
internal fun LazyItemScope.TagFilterRow(
    state: State<LeadsUiState>,
    vm: LeadsViewModel,
) {
    // Padding before horizontalScroll stays fixed around the scroll area. The horizontal padding
    // after it sits inside the scrolled content, so it moves with the buttons.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 4.dp)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With no tag chosen, "All tags" is the filled button, and its handler is built without
        // the view model.
        if (state.value.tagFilter == null) {
            Button(
                onClick = showAllLeadsAction(),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = bluePrimary,
                        contentColor = Color.White,
                    ),
            ) { Text("All tags") }
        } else {
            // Once a tag is chosen, "All tags" is outlined and clears the tag filter through the
            // view model.
            OutlinedButton(
                onClick = clearTagFilterAction(vm),
            ) { Text("All tags") }
        }
        // Tags are matched by id, not by equality. While tagFilter is null the safe call yields
        // null, so no tag is drawn filled.
        state.value.availableTags.forEach { tag ->
            if (tag.id == state.value.tagFilter?.id) {
                // Tapping the chosen tag again goes to the deselect handler, not the select one.
                Button(
                    onClick = deselectTagAction(vm),
                    colors =
                        ButtonDefaults.buttonColors(
                            containerColor = bluePrimary,
                            contentColor = Color.White,
                        ),
                ) { SelectedTagLabel(tag) }
            } else {
                // Each unchosen tag gets its own select handler bound to that tag.
                OutlinedButton(
                    onClick = selectTagAction(vm, tag),
                ) { TagLabel(tag) }
            }
        }
    }
}
