/*
 * Sets the shared showAddNumber flag to true; calling it again leaves it true.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.runtime.MutableState

private class ShowAddNumberDialogAction(
    private val showAddNumber: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddNumber.value =
            true
    }
}
