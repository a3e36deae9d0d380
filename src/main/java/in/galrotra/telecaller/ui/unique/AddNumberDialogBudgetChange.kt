/*
 * Change handler that writes each budget string it receives into the shared MutableState.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.runtime.MutableState

private class AddNumberDialogBudgetChange(
    private val budget: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        budget.value = it
    }
}
