/*
 * Shows a status card comparing the office's count of today's calls with the phone's, choosing
 * background, icon, tint, headline and detail text from the OfficeView state, followed by a
 * full-width Sync button. The caller owns all state: it passes the office view, the last-sync
 * label, the syncing flag and an optional message, and gets clicks back through onSyncNow. Three
 * when expressions map each state to look, title and detail, and none has an else branch, so a new
 * OfficeView variant must be handled in all three.
 */
package `in`.galrotra.telecaller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.OfficeView
import `in`.galrotra.telecaller.ui.theme.accentSoft
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.dangerSoft
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.positiveSoft
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textPrimary

/**
 * The "are we caught up?" card, driven by [OfficeView]. When the office holds less than
 * the phone made it says so and offers Sync; a failed check renders as
 * [OfficeView.Unreachable] (red), never as green.
 */
@Composable
fun SyncCard(
    office: OfficeView,
    lastSync: String,
    syncing: Boolean,
    syncMessage: String?,
    onSyncNow: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each state pairs a soft background with a stronger tint, but Behind takes its tint from an
    // inline Color literal, not a theme color.
    val look = when (office) {
        is OfficeView.Behind -> Look(accentSoft, Icons.Filled.Warning, Color(0xFFB4790A))
        OfficeView.Unreachable -> Look(dangerSoft, Icons.Filled.CloudOff, danger)
        OfficeView.UpToDate -> Look(positiveSoft, Icons.Filled.CheckCircle, positive)
        OfficeView.Loading -> Look(blueSoft, Icons.Filled.Sync, bluePrimary)
    }
    val title = when (office) {
        is OfficeView.Behind -> "Your calls have not all reached the office"
        OfficeView.Unreachable -> "Could not load the office numbers"
        OfficeView.UpToDate -> "The office has your calls"
        OfficeView.Loading -> "Checking with the office…"
    }
    // Only Behind carries numbers. With phoneCalls 3 and officeCalls 1 it reads "This phone made 3
    // calls today, the office has 1." UpToDate and Loading share the last-sync line.
    val detail = when (office) {
        is OfficeView.Behind ->
            "This phone made ${office.phoneCalls} call${plural(office.phoneCalls)} today, " +
                "the office has ${office.officeCalls}. The numbers below are the office's, " +
                "so they look low. Tap Sync now."
        OfficeView.Unreachable -> "The numbers below may be wrong. Check your internet, then tap Sync now."
        OfficeView.UpToDate, OfficeView.Loading -> "Last sync: $lastSync"
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(look.background)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The icon is decorative, with no content description, because the title text already
            // says the same state.
            Icon(look.icon, contentDescription = null, tint = look.tint, modifier = Modifier.size(22.dp))
            // Weight 1 gives the text column the width left after the icon, so long detail text
            // wraps next to the icon instead of pushing it off.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleSmall, color = textPrimary)
                Text(detail, style = MaterialTheme.typography.bodySmall, color = textPrimary)
            }
        }
        // A message appears only when the caller passes one, between the status text and the
        // button.
        if (syncMessage != null) {
            Text(syncMessage, style = MaterialTheme.typography.bodySmall, color = textMuted)
        }
        // While a sync runs the button is disabled, which blocks repeat taps, and its label
        // switches to a spinner.
        Button(
            onClick = onSyncNow,
            modifier = Modifier.fillMaxWidth(),
            enabled = !syncing,
        ) {
            if (syncing) {
                // The spinner is white and 18dp, the same size as the Sync icon it replaces, so
                // the button keeps its size.
                CircularProgressIndicator(
                    strokeWidth = 2.dp,
                    color = Color.White,
                    modifier = Modifier.size(18.dp),
                )
                Text("Syncing…", modifier = Modifier.padding(start = 8.dp))
            } else {
                Icon(Icons.Filled.Sync, contentDescription = null, modifier = Modifier.size(18.dp))
                Text("Sync now", modifier = Modifier.padding(start = 8.dp))
            }
        }
    }
}

/**
 * Gives "s" for every count except 1, so 0 reads "0 calls" and 1 reads "1 call".
 */
private fun plural(n: Int): String = if (n == 1) "" else "s"
