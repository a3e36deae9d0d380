/*
 * Shows a card offering a newer app version, and checks for one every time the screen resumes. The
 * local check() sets the checking flag, runs AppUpdater.check on the IO dispatcher, stores the
 * result in latest and then clears the flag. The three remembered state values decide what gets
 * drawn. When latest is null, the composable draws nothing, or a status row with a manual Check
 * button if showWhenCurrent is set. Otherwise it draws the update card, whose button opens the
 * download URL in a browser and shows an error line if that fails.
 */
package `in`.galrotra.telecaller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import `in`.galrotra.telecaller.AppUpdater
import `in`.galrotra.telecaller.BuildConfig
import `in`.galrotra.telecaller.data.LatestApp
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun UpdateBanner(showWhenCurrent: Boolean = false, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts true, so the first composition shows "Checking for updates" and not "latest version"
    // before the first check has finished.
    var checking by remember { mutableStateOf(true) }
    var latest by remember { mutableStateOf<LatestApp?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Each call launches a new coroutine in the composition's scope. A check started on resume can
    // overlap one started from the Check button, and whichever finishes last sets latest.
    fun check() {
        checking = true
        scope.launch {
            // The result replaces latest on every check, so a null result hides an update card
            // that was shown earlier.
            latest = withContext(Dispatchers.IO) { AppUpdater.check(context) }
            checking = false
        }
    }

    // Look for a newer version every time the screen resumes.
    LifecycleResumeEffect(Unit) {
        check()
        // Nothing needs undoing on pause, but LifecycleResumeEffect requires its block to end with
        // onPauseOrDispose.
        onPauseOrDispose { }
    }

    // The return below exits UpdateBanner itself, because run is inline. The card after this block
    // is composed only when latest is non-null.
    val update = latest ?: run {
        if (showWhenCurrent) {
            Row(
                modifier = modifier.fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    if (checking) "Checking for updates\u2026"
                    else "You have the latest version (${BuildConfig.VERSION_NAME}).",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = textSecondary
                )
                // Hidden while a check is running, so the button can't start a second check during
                // a check.
                if (!checking) {
                    OutlinedButton(onClick = { check() }) { Text("Check") }
                }
            }
        }
        return
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(blueSoft)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Icon(Icons.Filled.SystemUpdate, contentDescription = null, tint = bluePrimary)
            Column(modifier = Modifier.weight(1f)) {
                Text("Update available: ${update.versionName}", style = MaterialTheme.typography.titleSmall)
                Text(
                    "You have ${BuildConfig.VERSION_NAME}. Your calls and login stay as they are.",
                    style = MaterialTheme.typography.bodySmall,
                    color = textSecondary
                )
            }
        }
        // The error is cleared before each attempt, so a successful retry removes an old message.
        // When openInBrowser returns false, the message includes the URL so it can be opened by
        // hand.
        Button(
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                error = null
                if (!AppUpdater.openInBrowser(context, update.url)) {
                    error = "No browser found on this phone. " +
                            "Open ${update.url} in a browser."
                }
            }
        ) {
            Text("Update")
        }
        Text(
            "Chrome opens and downloads the new version. " +
                    "When it finishes, tap the file to install.",
            style = MaterialTheme.typography.bodySmall,
            color = textSecondary
        )
        // Appears only after a failed open. It stays until the next tap on Update clears it.
        error?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = danger)
        }
    }
}
