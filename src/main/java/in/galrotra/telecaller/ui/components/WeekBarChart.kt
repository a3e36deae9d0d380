/*
 * Draws a card with one vertical bar per date and a row of weekday-and-count labels under the
 * bars. Bar heights are scaled against the largest count. A tap on the canvas is mapped from its x
 * position to a date slot and reported through onSelect, or null when that date is already
 * selected. The caller holds the selection and passes it back in as selected, which picks each
 * bar's color. Bars and labels both split the width into days.size equal slots, so each label sits
 * under its bar.
 */
package `in`.galrotra.telecaller.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.ui.theme.borderColor
import `in`.galrotra.telecaller.ui.theme.indigo
import `in`.galrotra.telecaller.ui.theme.indigoSoft
import `in`.galrotra.telecaller.ui.theme.surface
import `in`.galrotra.telecaller.ui.theme.textMuted
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * "EEE" yields the short weekday name in the default locale, so each label starts with an
 * abbreviated day.
 */
private val dayLabelFormat = DateTimeFormatter.ofPattern("EEE")

@Composable
fun WeekBarChart(
    days: List<LocalDate>, // dates to show (may be empty)
    counts: List<Int>, // calls per day; missing entries count as 0
    selected: LocalDate?, // currently selected day (highlight)
    onSelect: (LocalDate?) -> Unit, // null => deselect
    modifier: Modifier = Modifier,
) {
    val n = days.size
    // Heights are relative to the largest value, not absolute: counts [2, 4, 0] give maxCount 4
    // and bars at 50%, 100% and 0% of the height. Entries of counts beyond days.size still take
    // part in this max.
    val maxCount = (counts.maxOrNull() ?: 0).coerceAtLeast(1) // >= 1 to avoid div by zero

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(surface)
            .border(1.dp, borderColor, RoundedCornerShape(12.dp))
            .padding(14.dp),
    ) {
        // Fixed-height bar area; tap a bar to select its day, tap the selected one again to deselect.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
                .pointerInput(days, selected) {
                    // Keying pointerInput on days and selected restarts this detector when either
                    // changes, so the toggle compares against the current selection rather than a
                    // stale one.
                    detectTapGestures { offset ->
                        if (n == 0) return@detectTapGestures
                        // The slot index is the tap x divided by the slot width. With a width of
                        // 700 px and 7 days, slot is 100, and a tap at x = 350 gives idx 3.
                        // coerceIn keeps a tap at or past the right edge on the last day.
                        val slot = size.width.toFloat() / n
                        val idx = (offset.x / slot).toInt().coerceIn(0, days.lastIndex)
                        val tapped = days[idx]
                        onSelect(if (tapped == selected) null else tapped)
                    }
                },
        ) {
            // An empty list draws nothing, so n is never zero in the division below.
            if (n == 0) return@Canvas
            val slot = size.width / n
            // Each bar takes 55% of its slot and is centered by half the leftover space. With slot
            // 100, the bar is 55 wide and starts at i * 100 + 22.5.
            val barWidth = slot * 0.55f
            days.forEachIndexed { i, day ->
                val c = counts.getOrElse(i) { 0 }
                val frac = c.toFloat() / maxCount.toFloat()
                // Bars grow up from the bottom edge, so the top is at size.height - h.
                val h = frac * size.height
                val left = i * slot + (slot - barWidth) / 2f
                drawRoundRect(
                    color = if (day == selected) indigo else indigoSoft,
                    topLeft = Offset(left, size.height - h),
                    size = Size(barWidth, h.coerceAtLeast(2f)),
                    cornerRadius = CornerRadius(6f, 6f),
                )
            }
        }

        // Labels beneath, centered weekday + count, one per day.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
        ) {
            // Each label's text is the weekday and the count on two lines, and a missing count
            // shows as 0, as it does in the bars.
            days.forEachIndexed { i, day ->
                val lbl = "${day.format(dayLabelFormat)}\n${counts.getOrElse(i) { 0 }}"
                Text(
                    lbl,
                    color = textMuted,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f), // equal-width columns aligned to the bar slots
                )
            }
        }
    }
}
