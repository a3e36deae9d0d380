/*
 * Draws the Status tab as a vertically scrolling column of cards, a shared update banner and a
 * walkthrough button. It holds no state of its own: every shown value arrives as a parameter and
 * every tap goes out through a callback, so the caller owns permission checks, sync progress and
 * navigation. StatusCard gives the three titled sections one rounded surface, a bold title and 8
 * dp spacing.
 */
package `in`.galrotra.telecaller.ui.status

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.BuildConfig
import `in`.galrotra.telecaller.ui.components.UpdateBanner
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.surface
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textPrimary
import `in`.galrotra.telecaller.ui.theme.textSecondary

/**
 * The Status tab: permissions (with a way to app settings), the last sync with Sync now, this
 * device, the update check and the walkthrough again.
 */
@Composable
fun StatusScreen(
    permissionSummary: String,
    permissionsGranted: Boolean,
    lastSync: String,
    syncing: Boolean,
    syncMessage: String,
    deviceLabel: String,
    onOpenAppSettings: () -> Unit,
    onShowIntro: () -> Unit,
    onSyncNow: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Scroll comes before padding, so the 16 dp inset sits inside the scrolled content and scrolls
    // with it; spacedBy puts 12 dp between the cards.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Status", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = textPrimary)

        StatusCard("Permissions") {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Icon and tint both follow permissionsGranted: a check in the positive colour
                // when true, a warning in the danger colour when false. Its description is null,
                // so the summary text beside it is what carries the state to screen readers.
                Icon(
                    if (permissionsGranted) Icons.Filled.CheckCircle else Icons.Filled.Warning,
                    contentDescription = null,
                    tint = if (permissionsGranted) positive else danger,
                )
                Text(permissionSummary, style = MaterialTheme.typography.bodyMedium, color = textSecondary)
            }
            OutlinedButton(onClick = onOpenAppSettings) { OpenAppSettingsButtonLabel() }
        }

        StatusCard("Office sync") {
            Text("Last sync: $lastSync", style = MaterialTheme.typography.bodyMedium, color = textSecondary)
            // A blank message, empty or only whitespace, adds no line at all rather than an empty
            // Text.
            if (syncMessage.isNotBlank()) {
                Text(syncMessage, style = MaterialTheme.typography.bodySmall, color = textMuted)
            }
            // Disabled while syncing, so onSyncNow cannot fire again until the caller clears
            // syncing; the label switches at the same moment.
            Button(onClick = onSyncNow, enabled = !syncing) {
                Text(if (syncing) "Syncing\u2026" else "Sync now")
            }
        }

        StatusCard("This phone") {
            Text(deviceLabel, style = MaterialTheme.typography.bodyMedium, color = textSecondary)
            // VERSION_NAME is a BuildConfig constant, fixed when the app is built.
            Text("App version ${BuildConfig.VERSION_NAME}", style = MaterialTheme.typography.bodySmall, color = textMuted)
        }

        UpdateBanner(showWhenCurrent = true)

        OutlinedButton(onClick = onShowIntro, modifier = Modifier.fillMaxWidth()) { HowToUseButtonLabel() }
    }
}

/**
 * clip comes before background so the surface colour takes the 12 dp rounded corners, and padding
 * comes last so the 16 dp inset is inside the coloured area. content is a plain composable, not a
 * ColumnScope one, so it cannot use Column-only modifiers, yet what it emits still lays out as
 * children of this Column with 8 dp gaps.
 */
@Composable
private fun StatusCard(title: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = textPrimary)
        content()
    }
}
