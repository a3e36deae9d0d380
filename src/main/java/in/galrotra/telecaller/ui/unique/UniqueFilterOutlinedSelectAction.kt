/*
 * Click handler for an unselected filter button: it writes its filter into the shared selection
 * state.
 */
package `in`.galrotra.telecaller.ui.unique

import androidx.compose.runtime.MutableState

internal class UniqueFilterOutlinedSelectAction(
    private val filter: UniqueFilter,
    private val filterState: MutableState<UniqueFilter>,
) : () -> Unit {
    override fun invoke() {
        filterState.value = filter
    }
}
