package `in`.galrotra.telecaller

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Sign-in, pairing, sign-out (header and office). */
@RunWith(AndroidJUnit4::class)
class SignInTest {
    @get:Rule val office = OfficeStandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Returns false instead of failing when the text is absent, so it works as a wait condition
     * and in assertFalse.
     */
    private fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun ComposeTestRule.waitFor(text: String) = waitUntil(10_000) { shows(text) }
    /**
     * Requiring a click action picks the button when the same words also appear on screen as plain
     * text.
     */
    private fun ComposeTestRule.click(text: String) = onNode(hasText(text) and hasClickAction()).performClick()
    /**
     * Finds a field by its label plus a set-text action and replaces its whole content.
     */
    private fun ComposeTestRule.type(label: String, value: String) =
        onNode(hasText(label) and hasSetTextAction()).performTextReplacement(value)
    private fun ComposeTestRule.waitForStart(): Intent {
        var next: Intent? = null
        // waitForIdle inside the condition lets pending Compose and network results land between
        // polls. The intent taken here is removed from the queue, so each start is seen once.
        waitUntil(10_000) { waitForIdle(); next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }
    /**
     * The class name of an explicit intent's component, or null for an implicit one.
     */
    private fun Intent.opens() = component?.className
    /**
     * True only if the token the app stored is accepted by an endpoint that needs sign-in.
     */
    private fun tokenWorks() = office.call("GET", "/v1/telecaller/me/progress", AuthStore.getDeviceToken(app)).first == 200

    @Test
    fun signInChecksFieldsAndPasswordAndLetsATwoInstituteUserPick() = launchApp().use {
        // Pressed with both fields empty; the check below runs at once, without a wait.
        compose.click("Sign in")
        compose.onNodeWithText("Enter your email and password.").assertExists()

        val rahul = "rahul@galrotra.example"
        val wrong = office.call("POST", "/v1/telecaller/login",
            body = JSONObject().put("email", rahul).put("password", "nope").put("deviceLabel", "t")).second
        // The email is padded with spaces. The expected result is still the office's
        // wrong-password message, so the padding must not stop the request.
        compose.type("Email", "  $rahul ")
        compose.type("Password", "nope")
        compose.click("Sign in")
        compose.waitFor(wrong.getString("message"))
        assertFalse(AuthStore.isSignedIn(app))

        // With the right password, this account's reply carries an institutes list to choose from.
        val institutes = office.call("POST", "/v1/telecaller/login",
            body = JSONObject().put("email", rahul).put("password", "twoplaces456").put("deviceLabel", "t"))
            .second.getJSONArray("institutes")
        val names = (0 until institutes.length()).map { institutes.getJSONObject(it).getString("name") }
        compose.type("Password", "twoplaces456")
        compose.click("Sign in")
        compose.waitFor(names[0])
        names.forEach { compose.onNode(hasText(it) and hasClickAction()).assertExists() }
        // After "Switch account" the list must be gone. Pressing "Sign in" again with the fields
        // still filled must bring it back.
        compose.click("Switch account")
        assertFalse(compose.shows(names[0]))
        compose.click("Sign in")
        compose.waitFor(names[1])
        compose.click(names[1])
        // Picking the second institute finishes sign-in and opens the main screen.
        assertEquals(MainActivity::class.java.name, compose.waitForStart().opens())
        assertEquals(institutes.getJSONObject(1).getString("id"), AuthStore.getTenantId(app))
        assertEquals(names[1], AuthStore.getTenantName(app))
        assertTrue(tokenWorks())
    }

    @Test
    fun pairingRejectsShortAndUnknownCodesAndStoresAGoodOne() = launchChain(Intent(app, PairingActivity::class.java)).use {
        val field = compose.onNode(hasSetTextAction())
        // Four characters are rejected by the field check, read at once without waiting.
        field.performTextReplacement("abcd")
        compose.click("Pair Phone")
        compose.onNodeWithText("The code is 8 characters.").assertExists()
        field.performTextReplacement("ZZZZ9999")
        compose.click("Pair Phone")
        compose.waitFor("That code did not work. Ask the office for a new one.")
        assertFalse(AuthStore.isPaired(app))

        // Typed in lower case and too long: the field keeps the first 8, upper-cased.
        field.performTextReplacement("abcd2345xy")
        compose.onNode(hasText("ABCD2345")).assertExists()
        compose.click("Pair Phone")
        assertEquals(MainActivity::class.java.name, compose.waitForStart().opens())
        val paired = office.call("POST", "/v1/telecaller/pair",
            body = JSONObject().put("code", "ABCD2345").put("deviceLabel", "t")).second
        assertEquals(paired.getString("tenantId"), AuthStore.getTenantId(app))
        assertEquals(paired.getString("tenantName"), AuthStore.getTenantName(app))
        // Pairing stores a tenant but no user name.
        assertNull(AuthStore.getUserName(app))
        assertTrue(tokenWorks())
    }

    @Test
    fun headerSignOutClearsTheSessionAndOpensSignIn() {
        val login = office.signIn()
        launchApp().use {
            // Waits for the tenant name to show, so the header is drawn before the sign-out icon
            // is clicked.
            compose.waitFor(login.getString("tenantName"))
            compose.onNodeWithContentDescription("Sign out").performClick()
            val next = compose.waitForStart()
            assertEquals(LoginActivity::class.java.name, next.opens())
            val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Checked through a mask, so both flags must be set while other flags may be present
            // too.
            assertEquals(newTask, next.flags and newTask)
            // A sign-out the user starts carries no office notice.
            assertFalse(next.getBooleanExtra(LoginActivity.EXTRA_SIGNED_OUT_BY_OFFICE, false))
            assertFalse(AuthStore.isSignedIn(app))
        }
    }

    @Test
    fun officeRejectingTheTokenSignsThePhoneOutOnceWithANotice() {
        office.signIn()
        // Keeps the real tenant but replaces the token with one the office rejects, leaving every
        // local gate passed.
        AuthStore.saveLogin(app, "revoked-or-unknown", AuthStore.getTenantId(app)!!, "Sunrise", "Priya")
        // Past every gate, MainActivity shows itself; the sign-out comes later, with the office's answers.
        val main = ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java))
        val next = compose.waitForStart()
        assertEquals(LoginActivity::class.java.name, next.opens())
        // The sign-in screen is opened with the extra that makes it show the office notice.
        assertTrue(next.getBooleanExtra(LoginActivity.EXTRA_SIGNED_OUT_BY_OFFICE, false))
        assertNull(AuthStore.getDeviceToken(app))
        // Launching with the captured intent hands its extra to LoginActivity.
        ActivityScenario.launch<LoginActivity>(next).use {
            val notice = "Your office signed this phone out. Sign in again."
            compose.waitFor(notice)
            compose.click("Sign in") // trying again replaces the notice
            assertFalse(compose.shows(notice))
            // Refresh and sync both meet the 401; only one sign-in screen may open.
            Thread.sleep(3000)
            compose.waitForIdle()
            // Called after the wait; no second start may have been queued.
            assertNull(shadowOf(app).nextStartedActivity)
        }
        // Launched directly rather than through launchChain, so it is not in launchedScenarios and
        // must be closed here.
        main.close()
    }
}

/** Pairing: an office that answers the pair call with success but no body gets an error shown, and the button back. */
@RunWith(AndroidJUnit4::class)
class PairingEmptyReplyTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun emptySuccessReplyShowsAnErrorAndFreesTheButton() {
        // This class declares no OfficeStandIn rule, and this server takes the port the app calls
        // instead.
        val office = HttpServer.create(InetSocketAddress("127.0.0.1", OfficeStandIn.PORT), 0)
        // A length of -1 sends the 200 status with no response body.
        office.createContext("/") { it.sendResponseHeaders(200, -1); it.close() }
        office.start()
        try {
            launchChain(Intent(app, PairingActivity::class.java))
            compose.onNode(hasSetTextAction()).performTextReplacement("ABCD2345")
            compose.onNode(hasText("Pair Phone") and hasClickAction()).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("The server sent an unexpected response.").fetchSemanticsNodes().isNotEmpty() }
            // After the failure the button must be enabled again.
            compose.onNode(hasText("Pair Phone") and hasClickAction()).assertIsEnabled()
            assertFalse(AuthStore.isPaired(app))
        } finally {
            // With no OfficeStandIn rule, nothing else closes the screens; the server stops with
            // no delay.
            closeLaunched()
            office.stop(0)
        }
    }
}
