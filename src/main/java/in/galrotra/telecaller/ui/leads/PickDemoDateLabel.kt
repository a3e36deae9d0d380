/*
 * Button label for the demo-date picker, showing the StageLabels.pickDemoDate text for the current
 * dealer and the pending date.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.data.StageLabels
import `in`.galrotra.telecaller.ui.components.LocalDealer

internal class PickDemoDateLabel(private val pendingDemoDate: MutableState<String?>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
                                // Reading pendingDemoDate.value here makes the label recompose
                                // after a pick. Null is passed through while no date is chosen.
                                Text(StageLabels.pickDemoDate(LocalDealer.current, pendingDemoDate.value))
                            }
}
