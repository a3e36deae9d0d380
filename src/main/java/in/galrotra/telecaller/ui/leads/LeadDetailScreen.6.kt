package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textPrimary

private fun LazyListScope.overviewTab(lead: TelecallerLead) {
    item {
        Column(
            modifier = Modifier.padding(16.dp),
        ) {
            // Quick-glance cards
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // A null course shows a dash, so the card keeps its label and value rows.
                OverviewCard(
                    icon = Icons.Filled.School,
                    label = "Interested In",
                    value = lead.courseInterest ?: "—",
                    modifier = Modifier.weight(1f),
                )
                // Modifier.weight is only available in RowScope, so it is built here and passed
                // in; equal weights split the row width evenly. A null score reads "Not scored",
                // and 72 reads "72/100".
                OverviewCard(
                    icon = Icons.Filled.CalendarMonth,
                    label = "Lead Score",
                    value = lead.aiScore?.let { "$it/100" } ?: "Not scored",
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * The caller's modifier comes first so its weight sizes the whole card, padding included. Clip
 * runs before background so the fill takes the rounded shape.
 */
@Composable
private fun OverviewCard(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    // Quick-glance summary card with a small icon + label / value.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(blueSoft)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description keeps screen readers from announcing the icon, since the
        // label text beside it carries the meaning.
        Icon(
            icon,
            null,
            tint = bluePrimary,
            modifier = Modifier.size(20.dp),
        )
        Column(
            modifier = Modifier.padding(start = 10.dp),
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = textMuted,
            )
            Text(
                text = value,
                style = MaterialTheme.typography.bodyMedium,
                color = textPrimary,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
