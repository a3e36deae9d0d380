package `in`.galrotra.telecaller.ui.leads

/**
 * Invoking does nothing; it holds no state and needs no view model.
 */
private object NoTagFilterAction { operator fun invoke() {} }
