/*
 * Forwards a header refresh tap to the view model's refresh.
 */
package `in`.galrotra.telecaller.ui.leads

internal class HomeHeaderRefreshAction(
    private val vm: LeadsViewModel,
) : () -> Unit {
    override fun invoke() = vm.refresh()
}
