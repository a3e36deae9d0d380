/*
 * Change handler that stores each new name string in the shared MutableState.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.runtime.MutableState

private class AddNumberDialogNameChange(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        name.value = it
    }
}
