package `in`.galrotra.telecaller.ui

import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import `in`.galrotra.telecaller.RecordingPrefs
import `in`.galrotra.telecaller.RecordingRetryScheduler
import `in`.galrotra.telecaller.RecordingSource
import `in`.galrotra.telecaller.data.RecordingsPrompt
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.textSecondary

/**
 * The call-recordings prompt on Today: shown while the office has turned recording on and the app
 * can read neither call audio nor a chosen folder. Either choice hides it and schedules a retry of
 * the uploads still owed.
 */
@Composable
fun RecordingsRow() {
    val context = LocalContext.current
    // Bumped on resume, on a launcher result and when the office switch changes after a sync, so
    // the checks below run again.
    var refresh by remember { mutableIntStateOf(0) }
    LifecycleResumeEffect(Unit) {
        refresh++
        onPauseOrDispose { }
    }
    DisposableEffect(Unit) {
        val prefs = RecordingPrefs.prefs(context)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> refresh++ }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    val audioLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) RecordingRetryScheduler.scheduleNext(context)
        refresh++
    }
    val folderLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocumentTree(),
    ) { uri ->
        if (uri != null) {
            // Keeps read access to the folder across restarts.
            runCatching {
                context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            RecordingPrefs.setFolderUri(context, uri.toString())
            RecordingRetryScheduler.scheduleNext(context)
        }
        refresh++
    }

    @Suppress("UNUSED_VARIABLE") val _r = refresh
    val needed = RecordingsPrompt.needed(
        enabledByOffice = RecordingPrefs.isEnabledByOffice(context),
        audioAllowed = RecordingSource.hasAudioAccess(context),
        folderChosen = RecordingSource.pickedFolder(context) != null,
    )
    if (!needed) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(blueSoft)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(Icons.Filled.Mic, contentDescription = null, tint = bluePrimary)
            Column(modifier = Modifier.weight(1f)) {
                Text("Your office has turned on call recordings", style = MaterialTheme.typography.titleSmall)
                Text(
                    "Allow call recordings, or pick the folder your phone saves them in.",
                    style = MaterialTheme.typography.bodySmall,
                    color = textSecondary,
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { audioLauncher.launch(RecordingSource.AUDIO_PERMISSION) }) {
                Text("Allow call recordings")
            }
            OutlinedButton(onClick = { folderLauncher.launch(null) }) {
                Text("Choose folder")
            }
        }
    }
}
