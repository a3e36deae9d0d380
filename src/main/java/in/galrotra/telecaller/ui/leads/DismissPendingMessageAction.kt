/*
 * Forwards each invocation to the view model's dismissPendingMessage.
 */
package `in`.galrotra.telecaller.ui.leads

internal class DismissPendingMessageAction(
    private val vm: LeadDetailViewModel,
) {
    operator fun invoke() {
        vm.dismissPendingMessage()
    }
}
