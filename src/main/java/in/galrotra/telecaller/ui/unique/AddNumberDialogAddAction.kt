/*
 * Builds the submit action for the add-number dialog. It reads the five MutableState holders only
 * when invoked, so onAdd gets the values current at that moment rather than those at construction.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.data.InterestPick

private class AddNumberDialogAddAction(
    private val onAdd: (String, String, String, String, String, InterestPick) -> Unit,
    private val phone: MutableState<String>,
    private val name: MutableState<String>,
    private val pick: MutableState<InterestPick>,
    private val timeline: MutableState<String>,
    private val budget: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The course argument comes from the picked InterestPick, and the same pick is also passed
        // whole as the last argument.
        onAdd(
            phone.value,
            name.value,
            pick.value.course,
            timeline.value,
            budget.value,
            pick.value,
        )
    }
}
