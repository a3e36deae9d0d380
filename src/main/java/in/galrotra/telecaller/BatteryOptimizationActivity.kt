/*
 * Keeps the user on a setup screen until Android reports the app as exempt from battery
 * optimization, then moves on to MainActivity. onCreate checks exemption first and skips the UI
 * entirely when it is already granted. Otherwise it shows a Compose screen with three things: a
 * button that opens the system exemption request, manufacturer-specific steps, and a button to
 * check again. isExempt is the one test behind the onCreate check, the onResume re-check and the
 * button, and each success goes through goToMain, which finishes this activity.
 */
package `in`.galrotra.telecaller

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import `in`.galrotra.telecaller.ui.components.GalroTraHeader
import `in`.galrotra.telecaller.ui.theme.GalroTraTheme
import `in`.galrotra.telecaller.ui.theme.textSecondary

class BatteryOptimizationActivity : ComponentActivity() {

    /**
     * Treats a missing PowerManager as exempt, so the user is never stuck on this screen when the
     * service cannot be obtained; otherwise it asks the system whether this package is on the
     * battery-optimization ignore list.
     */
    fun isExempt(): Boolean {
        val pm = ContextCompat.getSystemService(this, PowerManager::class.java) ?: return true
        return pm.isIgnoringBatteryOptimizations(packageName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The early return stops setContent from building a UI for an activity that goToMain has
        // already finished.
        if (isExempt()) {
            goToMain()
            return
        }

        setContent {
            GalroTraTheme {
                // The flag starts from isExempt at first composition and changes only when the
                // check-again button is pressed. It sets that button's label.
                var exempt by remember { mutableStateOf(isExempt()) }
                // Resolved once from Build.MANUFACTURER and kept across recompositions. The
                // resulting strings are shown as bullet lines further down.
                val steps = remember { BatteryOptimizationInstructions.forManufacturer(Build.MANUFACTURER) }
                // Falls back to "GalroTra" when no tenant name is stored.
                val instituteName = remember { AuthStore.getTenantName(this) ?: "GalroTra" }

                // The logout action clears AuthStore and starts LoginActivity with NEW_TASK and
                // CLEAR_TASK, so this screen and anything beneath it are removed from the task.
                Scaffold(
                    topBar = { 
                        val userName = remember { AuthStore.getUserName(this) }
                        GalroTraHeader(
                            instituteName = instituteName,
                            userName = userName,
                            onLogout = {
                                AuthStore.clear(this)
                                val intent = Intent(this, LoginActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(intent)
                                finish()
                            }
                        )
                    },
                ) { padding ->
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding)
                            .padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text("One more step", style = MaterialTheme.typography.headlineSmall)
                        Text(
                            "Android can stop this app from syncing calls in the " +
                                "background unless you turn off battery optimization " +
                                "for it. Do this now, before you start using the app.",
                            modifier = Modifier.padding(top = 8.dp, bottom = 20.dp),
                            color = textSecondary,
                            style = MaterialTheme.typography.bodyMedium,
                        )

                        // Opens the system dialog for this package via a "package:" URI. No result
                        // comes back to this screen; the outcome is picked up by the re-check in
                        // onResume.
                        Button(onClick = {
                            startActivity(
                                Intent(
                                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                    Uri.parse("package:$packageName"),
                                ),
                            )
                        }) { Text("Allow background sync") }

                        Text(
                            "If your phone is a Xiaomi, Oppo, Vivo or OnePlus, " +
                                "also do this:",
                            modifier = Modifier.padding(top = 24.dp, bottom = 8.dp),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Each instruction becomes its own bullet line; an empty list leaves only
                        // the heading above.
                        steps.forEach { step ->
                            Text("• $step", modifier = Modifier.padding(bottom = 4.dp),
                                style = MaterialTheme.typography.bodySmall)
                        }

                        // A manual re-check for cases where onResume did not move on. If the app
                        // is still not exempt, the screen stays and the label keeps asking the
                        // user to check again.
                        OutlinedButton(
                            onClick = {
                                exempt = isExempt()
                                if (exempt) goToMain()
                            },
                            modifier = Modifier.padding(top = 24.dp),
                        ) { Text(if (exempt) "Continue" else "I've done this — check again") }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from the system dialog or settings: re-check silently and
        // continue automatically when granted.
        if (isExempt()) goToMain()
    }

    /**
     * Finishing after starting MainActivity keeps this screen off the back stack, so pressing Back
     * from the main screen does not return here.
     */
    fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
