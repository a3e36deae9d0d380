package `in`.galrotra.telecaller.ui.leads

/**
 * Invoking passes null to setTagFilter; the view model is the only state.
 */
private class ClearTagFilterAction(private val vm: LeadsViewModel) { operator fun invoke() = vm.setTagFilter(null) }

/** "All tags" while a tag is chosen: clears the tag filter. */
internal fun clearTagFilterAction(vm: LeadsViewModel): () -> Unit = { ClearTagFilterAction(vm)() }
