package `in`.galrotra.telecaller.ui

import androidx.compose.runtime.MutableState

/**
 * Declaration order fixes each entry's ordinal and its position in entries.
 */
enum class Tab { TODAY, FOLLOWUPS, LEADS, UNIQUE, STATUS }

/** Reads the selected tab; a composable that calls this recomposes when the tab changes. */
fun readTab(tab: MutableState<Tab>): Tab = tab.value

/** Selects [value] for every reader of [tab]. */
fun writeTab(tab: MutableState<Tab>, value: Tab) {
    tab.value = value
}
