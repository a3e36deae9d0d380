/*
 * Change handler that copies each new phone string into the shared MutableState, without filtering
 * it.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.runtime.MutableState

private class AddNumberDialogPhoneChange(
    private val phone: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        phone.value = it
    }
}
