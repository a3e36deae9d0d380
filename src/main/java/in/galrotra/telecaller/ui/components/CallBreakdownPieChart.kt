/*
 * Renders a card for today's calls, with a pie chart beside a legend of raw counts. The main
 * composable gets three shares from the breakdown's percentages() and draws one slice per share,
 * in the order outbound, inbound, missed. It passes the counts to LegendRow, which draws a
 * matching coloured dot for each. The slice list and the legend pair the same colours with the
 * same categories, so the two must be changed together.
 */
package `in`.galrotra.telecaller.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.ui.theme.borderColor
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.indigo
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.surface
import `in`.galrotra.telecaller.ui.theme.textMuted

@Composable
fun CallBreakdownPieChart(
    breakdown: CallBreakdown,
    modifier: Modifier = Modifier,
) {
    // Destructuring is positional, so the order of the values from percentages() decides which
    // colour each slice gets below.
    val (outPct, inPct, missPct) = breakdown.percentages()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(surface)
            .border(1.dp, borderColor, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Calls today",
            color = textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        Row(modifier = Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // drawArc without a size fills the whole canvas, and this canvas is square, so every
            // arc forms part of one full circle.
            Canvas(modifier = Modifier.size(96.dp)) {
                // No calls yet: draw a full neutral disc instead of slices
                if (breakdown.total == 0) {
                    drawArc(
                        color = borderColor,
                        startAngle = 0f,
                        sweepAngle = 360f,
                        useCenter = true,
                    )
                    // The early return leaves the neutral disc as the whole drawing, so the slice
                    // loop never runs with a zero total.
                    return@Canvas
                }
                // Slices start at 12 o'clock and go clockwise
                var start = -90f
                listOf(
                    outPct to indigo,
                    inPct to positive,
                    missPct to danger,
                ).forEach { (pct, color) ->
                    val sweep = pct * 360f
                    if (sweep > 0f) drawArc(color, start, sweep, useCenter = true)
                    // Advancing start by the sweep makes each slice begin where the last one
                    // ended, and a skipped zero slice adds nothing.
                    start += sweep
                }
            }
            Column(modifier = Modifier.padding(start = 16.dp)) {
                // The legend shows counts rather than percentages. Its order and colours mirror
                // the slice list.
                LegendRow("Outbound", breakdown.outbound, indigo)
                LegendRow("Inbound", breakdown.inbound, positive)
                LegendRow("Missed", breakdown.missed, danger)
            }
        }
    }
}

@Composable
private fun LegendRow(label: String, count: Int, color: androidx.compose.ui.graphics.Color) {
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(color),
        )
        // This renders as "Missed: 3", for example. The text takes the default colour, not the
        // muted colour of the heading.
        Text(
            text = "$label: $count",
            modifier = Modifier.padding(start = 6.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
