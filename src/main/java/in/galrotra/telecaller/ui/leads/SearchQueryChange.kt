/*
 * Passes each edit from the search field to the view model's query.
 */
package `in`.galrotra.telecaller.ui.leads

internal class SearchQueryChange(
    private val vm: LeadsViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) = vm.setQuery(query)
}
