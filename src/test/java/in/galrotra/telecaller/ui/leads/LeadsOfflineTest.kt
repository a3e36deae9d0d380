/*
 * Saves a login and finished onboarding straight into local storage and runs with no OfficeStandIn
 * rule, so every office request fails. It then checks that the All Leads list and the student
 * search each show their own error text.
 */
package `in`.galrotra.telecaller.ui.leads

import android.os.Looper
import android.os.PowerManager
import androidx.compose.ui.semantics.*
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import `in`.galrotra.telecaller.*
import java.time.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The All Leads tab on a signed-in phone that cannot reach the office (no stand-in), on a tall phone. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h3000dp")
class LeadsOfflineTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun leadsAndStudentSearchSayTheyCouldNotReachTheOffice() {
        AuthStore.saveLogin(app, "a-token", "ten-sunrise", "Sunrise Academy", "Priya Sharma")
        OnboardingPrefs.markDone(app)
        // Marks the app as exempt from battery optimisation in the shadow PowerManager before
        // launch.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // use closes the launched scenario when the block ends.
        launchApp().use {
            compose.onNode(hasText("All Leads") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
            waitFor("Could not load leads. Switch tabs and back to retry.")
            // Four letters, enough to start a student search, which must then report that it
            // failed.
            compose.onNode(hasSetTextAction()).performTextReplacement("Adit")
            waitFor("Could not search students. Check the internet and try again.")
        }
    }
}
