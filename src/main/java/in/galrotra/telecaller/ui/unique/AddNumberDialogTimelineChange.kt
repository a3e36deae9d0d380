/*
 * Change handler that replaces the timeline MutableState value with each string it receives,
 * unchanged.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.runtime.MutableState

private class AddNumberDialogTimelineChange(
    private val timeline: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        timeline.value = it
    }
}
