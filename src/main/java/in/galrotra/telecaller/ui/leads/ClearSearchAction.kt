/*
 * Empties the leads search query held by the view model.
 */
package `in`.galrotra.telecaller.ui.leads

internal class ClearSearchAction(
    private val vm: LeadsViewModel,
) : () -> Unit {
    override fun invoke() = vm.setQuery("")
}
