package `in`.galrotra.telecaller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.ui.theme.accent
import `in`.galrotra.telecaller.ui.theme.borderColor
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.surface
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textSecondary

/**
 * A headline number with a small muted label above it.
 *
 * @param target the goal to measure against. When it and [progress] are both non-null, the
 *   tile also renders `of target` and a progress bar.
 * @param progress fill fraction, clamped to 0f..1f for the bar. A value of 1f or more draws the
 *   bar in the positive colour.
 */
@Composable
fun MetricTile(
    label: String,
    value: String,
    target: Int?,
    progress: Float?,
    modifier: Modifier = Modifier,
) {
    // Clipping comes before the background so its corners are rounded, and the border reuses the
    // 12.dp shape so the outline follows that edge.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(surface)
            .border(1.dp, borderColor, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = textSecondary)
        Text(value, style = MaterialTheme.typography.displaySmall)
        // Both must be present; a target without progress shows neither the target line nor the
        // bar.
        if (target != null && progress != null) {
            Text("of $target", style = MaterialTheme.typography.bodySmall, color = textMuted)
            // The bar is clamped to 0f..1f, but the colour test uses the raw value, so 1.4f draws
            // a full bar in the positive colour and -0.2f draws an empty bar in the accent colour.
            LinearProgressIndicator(
                progress = { progress.coerceIn(0f, 1f) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp)),
                color = if (progress >= 1f) positive else accent,
                trackColor = borderColor,
            )
        }
    }
}
