/*
 * Robolectric tests of start routing. They check which screen the launch chain ends on for a
 * signed-in phone, depending on whether onboarding is done and whether the app is exempt from
 * battery optimisation. They also cover paging through the walkthrough, and the battery gate's
 * brand steps and sign-out. The exemption is switched on the shadow PowerManager. A lifecycle
 * round trip to STARTED and back to RESUMED makes an open screen check its gate again. Activity
 * starts are read from the shadow's queue, which removes the intent it returns.
 */
package `in`.galrotra.telecaller

import android.Manifest
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import `in`.galrotra.telecaller.data.OnboardingContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** Start routing, onboarding walkthrough, battery gate. */
@RunWith(AndroidJUnit4::class)
class StartGatesTest {
    @get:Rule val office = OfficeStandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Fetched on every use, so it is always the current application's PowerManager shadow.
     */
    private val power get() = shadowOf(app.getSystemService(PowerManager::class.java))
    private fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun ComposeTestRule.click(text: String) = onNode(hasText(text) and hasClickAction()).performClick()
    /**
     * Null when nothing was started since the last read.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity?.component?.className

    /** Signed in on the stand-in, with no gate passed yet. */
    private fun signInOnly() = office.login(OfficeStandIn.PRIYA, OfficeStandIn.PRIYA_PASSWORD).also {
        // Only saves the login; unlike signIn, it leaves onboarding undone and the battery
        // exemption unset.
        AuthStore.saveLogin(app, it.getString("token"), it.getString("tenantId"), it.getString("tenantName"), it.getString("userName"))
    }

    @Test
    fun launcherPassesEachGateInTurnToTheMainScreen() {
        val login = signInOnly()
        // launchChain follows each started activity, so the scenario's activity is where routing
        // stops. Here onboarding is not done.
        launchApp().use { s -> s.onActivity { assertTrue(it is OnboardingActivity) } }
        OnboardingPrefs.markDone(app)
        // Onboarding is done but the app is not exempt, so routing stops at the battery gate.
        launchApp().use { s -> s.onActivity { assertTrue(it is BatteryOptimizationActivity) } }
        power.setIgnoringBatteryOptimizations(app.packageName, true)
        launchApp().use { s ->
            s.onActivity { assertTrue(it is MainActivity) }
            compose.waitUntil(10_000) { compose.shows(login.getString("tenantName")) }
            compose.onNodeWithContentDescription("Sign out").assertExists()
            // Exemption withdrawn while away: back on resume, the gate shows again.
            power.setIgnoringBatteryOptimizations(app.packageName, false)
            // Dropping to STARTED and back to RESUMED pauses and resumes the activity, so it
            // checks the exemption again.
            s.moveToState(Lifecycle.State.STARTED)
            s.moveToState(Lifecycle.State.RESUMED)
            assertEquals(BatteryOptimizationActivity::class.java.name, nextStarted())
        }
    }

    @Test
    fun walkthroughGoesBackAndForthAndFinishMarksItDone() {
        signInOnly()
        // Granted before launch; the expected pages come from OnboardingContent for this SDK
        // level, not from a fixed list.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS, RecordingSource.AUDIO_PERMISSION)
        launchApp().use { s -> s.onActivity { assertTrue(it is OnboardingActivity) }
        val steps = OnboardingContent.stepsFor(Build.VERSION.SDK_INT)
        fun at(i: Int) {
            // The counter reads "1 of N" on the first page, so page i shows i + 1.
            compose.onNodeWithText("${i + 1} of ${steps.size}").assertExists()
            compose.onNodeWithText(OnboardingContent.page(steps[i]).title).assertExists()
        }
        at(0)
        // The first page has no Back button.
        assertFalse(compose.shows("Back"))
        compose.click("Next")
        at(1)
        compose.click("Back")
        at(0)
        // Walks forward to the last page; that page shows Finish and no Skip.
        for (i in 1..steps.lastIndex) { compose.click("Next"); at(i) }
        assertFalse(compose.shows("Skip"))
        // Reaching the last page alone does not mark the walkthrough done.
        assertFalse(OnboardingPrefs.isDone(app))
        compose.click("Finish")
        assertTrue(OnboardingPrefs.isDone(app))
        assertEquals(MainActivity::class.java.name, nextStarted()) }
    }

    @Test
    fun skipEndsTheWalkthroughAsDone() {
        signInOnly()
        launchApp().use {
            // Skip is pressed on the first page and still counts as done.
            compose.click("Skip")
            assertTrue(OnboardingPrefs.isDone(app))
            assertEquals(MainActivity::class.java.name, nextStarted())
        }
    }

    @Test
    fun batteryGateShowsTheBrandStepsAndContinuesOnceExempt() {
        office.signIn()
        power.setIgnoringBatteryOptimizations(app.packageName, false)
        // Makes Build.MANUFACTURER read Xiaomi for this test.
        ShadowBuild.setManufacturer("Xiaomi")
        launchApp().use { gate -> gate.onActivity { assertTrue(it is BatteryOptimizationActivity) }
        val steps = BatteryOptimizationInstructions.forManufacturer(Build.MANUFACTURER)
        // Every brand step shows with a bullet. Generic steps (those for "") that are not also
        // brand steps must not show.
        steps.forEach { compose.onNodeWithText("• $it").assertExists() }
        (BatteryOptimizationInstructions.forManufacturer("") - steps.toSet())
            .forEach { assertFalse(compose.shows("• $it")) }

        compose.click("Allow background sync")
        val ask = shadowOf(app).nextStartedActivity
        // The request names the app through a package: uri.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.action)
        assertEquals("package:${app.packageName}", ask.dataString)
        compose.click("I've done this — check again")
        // Checking again while still not exempt starts nothing.
        assertNull(nextStarted())

        // Back from the system dialog with the exemption given: on to the main screen.
        power.setIgnoringBatteryOptimizations(app.packageName, true)
        gate.moveToState(Lifecycle.State.STARTED)
        gate.moveToState(Lifecycle.State.RESUMED)
        assertEquals(MainActivity::class.java.name, nextStarted()) }
    }

    @Test
    fun batteryGateSignsOut() {
        office.signIn()
        power.setIgnoringBatteryOptimizations(app.packageName, false)
        launchApp().use { s ->
            s.onActivity { assertTrue(it is BatteryOptimizationActivity) }
            compose.onNodeWithContentDescription("Sign out").performClick()
            // The sign-out is local and takes effect at once, without a wait.
            assertFalse(AuthStore.isSignedIn(app))
            assertEquals(LoginActivity::class.java.name, nextStarted())
        }
    }
}
