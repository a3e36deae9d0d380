package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.LeadTag

/**
 * Binds one tag, so every invocation sets that same tag.
 */
private class SetTagFilterAction(private val vm: LeadsViewModel, private val tag: LeadTag) { operator fun invoke() = vm.setTagFilter(tag) }

/** Tapping an unchosen tag filters by it. */
internal fun selectTagAction(vm: LeadsViewModel, tag: LeadTag): () -> Unit = { SetTagFilterAction(vm, tag)() }
