/*
 * Change handler that stores the chosen InterestPick, whose course field the add action reads when
 * submitting.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.data.InterestPick

private class AddNumberDialogPickChange(
    private val pick: MutableState<InterestPick>,
) : (InterestPick) -> Unit {
    override fun invoke(it: InterestPick) {
        pick.value = it
    }
}
