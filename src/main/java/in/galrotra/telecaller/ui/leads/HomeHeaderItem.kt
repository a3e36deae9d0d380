/*
 * Renders the home header as a lazy list item, passing the user name and date label straight
 * through and sending its refresh action to the view model.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HomeHeaderItem(
    private val userName: String,
    private val dateLabel: String,
    private val vm: LeadsViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = HomeHeader(
        userName = userName,
        dateLabel = dateLabel,
        onRefresh = HomeHeaderRefreshAction(vm),
    )
}
