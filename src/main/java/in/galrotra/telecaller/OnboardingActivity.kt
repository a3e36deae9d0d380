/*
 * Runs a first-run walkthrough: the activity first checks sign-in, then hosts a Compose flow that
 * pages through steps chosen for the device's SDK level, showing each step's text and, on the
 * phone, notification and recording steps, a permission gate. Grant state is not kept in Compose
 * state; it is re-read from the system during composition, and a refresh counter is bumped
 * whenever a permission launcher returns so that the read happens again. Skip and Finish both call
 * back into the activity, which records onboarding as done and replaces the task with
 * MainActivity.
 */
package `in`.galrotra.telecaller

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import `in`.galrotra.telecaller.data.OnboardingContent
import `in`.galrotra.telecaller.data.OnboardingStep
import `in`.galrotra.telecaller.ui.theme.GalroTraTheme
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textSecondary

/**
 * First-run walkthrough. Requires sign-in; finishing it marks onboarding done and opens
 * [MainActivity].
 */
class OnboardingActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Not signed in yet: send the user to sign in first.
        if (!AuthStore.isSignedIn(this)) {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing here keeps Back from returning to an onboarding screen the user is not yet
            // allowed to see.
            finish()
            return
        }

        setContent {
            GalroTraTheme {
                // The same callback serves Skip and the final Finish, so skipping also marks
                // onboarding as done.
                OnboardingFlow(onFinished = ::finishOnboarding)
            }
        }
    }

    private fun finishOnboarding() {
        // Marked done before MainActivity starts; CLEAR_TASK then removes this activity, so Back
        // cannot return to onboarding.
        OnboardingPrefs.markDone(this)
        startActivity(
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            },
        )
        finish()
    }
}

/**
 * Both are requested in one prompt, and the phone step counts as done only when both are granted.
 */
private val PHONE_PERMISSIONS = arrayOf(
    Manifest.permission.READ_CALL_LOG,
    Manifest.permission.READ_PHONE_STATE,
)

@Composable
fun OnboardingFlow(onFinished: () -> Unit) {
    val context = LocalContext.current
    // The cast assumes the flow is hosted directly in an Activity;
    // shouldShowRequestPermissionRationale needs one.
    val activity = context as Activity
    // The step list is computed once and remembered; index always points into it and is kept
    // within 0..lastIndex by the nav buttons.
    val steps = remember { OnboardingContent.stepsFor(Build.VERSION.SDK_INT) }
    var index by remember { mutableIntStateOf(0) }
    val step = steps[index]
    val page = OnboardingContent.page(step)
    val isLast = index == steps.lastIndex

    // Bumped whenever a permission result comes back so the gates re-read it.
    var refresh by remember { mutableIntStateOf(0) }
    // shouldShowRequestPermissionRationale returns false both before the first request and after a
    // permanent denial, so these flags record that the user tapped Allow at least once, which is
    // what separates the two cases; they use plain remember and reset if the composition is
    // recreated.
    var askedPhone by remember { mutableStateOf(false) }
    var askedNotif by remember { mutableStateOf(false) }
    var askedAudio by remember { mutableStateOf(false) }

    // Read once; a stored folder satisfies the recordings gate even when the audio permission is
    // not granted.
    val folderUri = remember { mutableStateOf(RecordingPrefs.getFolderUri(context)) }
    // Each launcher callback ignores the result it receives and only bumps refresh, so the
    // checkSelfPermission reads below are the single source of truth.
    val phoneLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { refresh++ }
    val notifLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { refresh++ }
    val audioLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { refresh++ }

    // Bump once after the first composition so the gates re-check.
    LaunchedEffect(Unit) { refresh++ }
    // Reading refresh ties the permission checks below to its bumps.
    @Suppress("UNUSED_VARIABLE") val _r = refresh
    // True only when every listed permission is granted; with no arguments it returns true.
    fun granted(vararg permissions: String) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    val phoneOk = granted(*PHONE_PERMISSIONS)
    // Before API 33 (TIRAMISU) posting notifications needs no runtime permission, so the gate
    // counts as passed.
    val notifOk = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        granted(Manifest.permission.POST_NOTIFICATIONS)
    val recordingsOk = granted(RecordingSource.AUDIO_PERMISSION) || folderUri.value != null

    // True when any listed permission is denied and Android would not show a rationale; because
    // this also holds before the first request, each caller additionally requires its asked flag.
    fun permanentlyDenied(vararg permissions: String) = permissions.any {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED &&
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 20.dp, vertical = 16.dp),
    ) {
        // Header shows progress such as "2 of 4"; Skip is hidden on the last step because the main
        // button finishes there.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${index + 1} of ${steps.size}",
                modifier = Modifier.weight(1f),
                color = textMuted,
                style = MaterialTheme.typography.labelMedium,
            )
            if (!isLast) {
                TextButton(onClick = onFinished) { Text("Skip") }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Segments up to and including the current one are filled; for example, index 1 of
            // four steps fills the first two segments.
            steps.indices.forEach { i ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(4.dp)
                        .clip(CircleShape)
                        .background(if (i <= index) bluePrimary else blueSoft),
                )
            }
        }

        // weight(1f) gives the page text all remaining height and lets it scroll, keeping the nav
        // row pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(top = 12.dp),
        ) {
            Text(page.title, color = bluePrimary, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            Text(page.summary, color = textSecondary, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(16.dp))
            page.bullets.forEach { point ->
                Row(modifier = Modifier.padding(vertical = 5.dp), verticalAlignment = Alignment.Top) {
                    Box(
                        modifier = Modifier
                            .padding(top = 8.dp, end = 10.dp)
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(bluePrimary),
                    )
                    Text(point, style = MaterialTheme.typography.bodyMedium)
                }
            }

            Spacer(Modifier.height(16.dp))

            // Only these three steps carry a permission gate; every other step shows text alone.
            when (step) {
                // The gate turns into the settings prompt only when all three conditions hold: the
                // user asked this session, access is still missing, and Android will no longer
                // prompt.
                OnboardingStep.PHONE_ACCESS -> PermissionBlock(
                    done = phoneOk,
                    doneText = "Call tracking is allowed.",
                    buttonText = "Allow call tracking",
                    blocked = askedPhone && !phoneOk && permanentlyDenied(*PHONE_PERMISSIONS),
                    deniedText = "Without this the app cannot log your calls. You can still look around, and the app will ask again.",
                    onAllow = {
                        askedPhone = true
                        phoneLauncher.launch(PHONE_PERMISSIONS)
                    },
                    onOpenSettings = { context.openAppSettings() },
                )

                OnboardingStep.NOTIFICATIONS -> PermissionBlock(
                    done = notifOk,
                    doneText = "Reminders are allowed.",
                    buttonText = "Allow reminders",
                    blocked = askedNotif && !notifOk && permanentlyDenied(Manifest.permission.POST_NOTIFICATIONS),
                    deniedText = "No problem — you just will not get follow-up reminders.",
                    onAllow = {
                        askedNotif = true
                        notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    },
                    onOpenSettings = { context.openAppSettings() },
                )

                // Done also accepts a chosen folder, but the blocked check looks only at the audio
                // permission.
                OnboardingStep.RECORDINGS -> PermissionBlock(
                    done = recordingsOk,
                    doneText = "Recordings will be found automatically.",
                    buttonText = "Allow call recordings",
                    blocked = askedAudio && !recordingsOk && permanentlyDenied(RecordingSource.AUDIO_PERMISSION),
                    deniedText = "No problem — calls are still logged, just without recordings.",
                    onAllow = {
                        askedAudio = true
                        audioLauncher.launch(RecordingSource.AUDIO_PERMISSION)
                    },
                    onOpenSettings = { context.openAppSettings() },
                )

                else -> Unit
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Back is hidden on the first step, so index never goes below 0.
            if (index > 0) {
                OutlinedButton(
                    onClick = { index -= 1 },
                    modifier = Modifier.weight(1f),
                ) { Text("Back") }
            }
            // Moving forward is never blocked by a missing permission; on the last step the button
            // finishes instead of advancing, so index never passes lastIndex.
            Button(
                onClick = {
                    if (isLast) onFinished() else index += 1
                },
                modifier = Modifier.weight(2f),
            ) {
                Text(
                    when {
                        // On the last step the label depends only on the recordings gate; for
                        // example, the phone step without access reads "Skip for now", while any
                        // other ungated or granted step reads "Next".
                        isLast -> if (recordingsOk) "Finish" else "Skip & finish"
                        step == OnboardingStep.PHONE_ACCESS && !phoneOk -> "Skip for now"
                        step == OnboardingStep.NOTIFICATIONS && !notifOk -> "Skip for now"
                        else -> "Next"
                    },
                )
            }
        }
    }
}

/**
 * Permission gate.
 * - Once granted, shows the confirmation text.
 * - When Android will no longer show the prompt, explains the denial and
 *   offers this app's own settings instead.
 * - Otherwise "Allow" fires the system prompt directly.
 */
@Composable
private fun PermissionBlock(
    done: Boolean,
    doneText: String,
    buttonText: String,
    blocked: Boolean,
    deniedText: String,
    onAllow: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // A granted state takes precedence over blocked, so the confirmation text wins even if the
    // blocked flag is set.
    if (done) {
        Text(doneText, color = positive, fontWeight = FontWeight.SemiBold)
        return
    }
    // Blocked replaces the Allow button entirely, since a request launched now would return at
    // once without showing a prompt.
    if (blocked) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(deniedText, color = textSecondary, style = MaterialTheme.typography.bodySmall)
            Text(
                "Android will not ask again, so turn it on in app settings.",
                style = MaterialTheme.typography.bodySmall,
            )
            Button(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth()) {
                Text("Open app settings")
            }
        }
    } else {
        Button(onClick = onAllow, modifier = Modifier.fillMaxWidth()) { Text(buttonText) }
    }
}

/**
 * Opens the system's details page for this app, identified by its own package name, where the user
 * can grant permissions by hand.
 */
private fun Context.openAppSettings() {
    startActivity(
        Intent(
            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null),
        ),
    )
}
