package `in`.galrotra.telecaller.ui.leads

/**
 * Behaves exactly like ClearTagFilterAction: both pass null to setTagFilter.
 */
private class ResetTagFilterAction(private val vm: LeadsViewModel) { operator fun invoke() = vm.setTagFilter(null) }

/** Tapping the chosen tag again deselects it. */
internal fun deselectTagAction(vm: LeadsViewModel): () -> Unit = { ResetTagFilterAction(vm)() }
