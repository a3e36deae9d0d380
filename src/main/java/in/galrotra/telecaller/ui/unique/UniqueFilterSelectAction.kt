/*
 * Handler for the selected filter's button, storing its filter in the shared selection state.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.runtime.MutableState

internal class UniqueFilterSelectAction(
    private val filter: UniqueFilter,
    private val filterState: MutableState<UniqueFilter>,
) : () -> Unit {
    override fun invoke() {
        filterState.value = filter
    }
}
