package `in`.galrotra.telecaller.ui.leads

/**
 * Invoking does nothing; it holds no state and needs no view model.
 */
private object NoTagFilterAction { operator fun invoke() {} }

/** "All tags" while no tag is chosen: already showing all leads, so nothing to do. */
internal fun showAllLeadsAction(): () -> Unit = { NoTagFilterAction() }
