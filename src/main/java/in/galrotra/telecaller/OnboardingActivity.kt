package `in`.galrotra.telecaller

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import `in`.galrotra.telecaller.ui.theme.GalroTraTheme

/**
 * First-run walkthrough. Requires sign-in; finishing it marks onboarding done and opens
 * [MainActivity].
 */
class OnboardingActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Not signed in yet: send the user to sign in first.
        if (!AuthStore.isSignedIn(this)) {
            // Finishing here keeps Back from returning to an onboarding screen the user cannot use
            // yet.
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        setContent {
            GalroTraTheme {
                OnboardingFlow(onFinish = ::finishOnboarding)
            }
        }
    }

    private fun finishOnboarding() {
        // Marked done before leaving, so the walkthrough is not shown again.
        OnboardingPrefs.markDone(this)
        startActivity(
            Intent(this, MainActivity::class.java).apply {
                // CLEAR_TASK empties the back stack, so Back from MainActivity exits instead of
                // returning to onboarding.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            },
        )
        finish()
    }
}
