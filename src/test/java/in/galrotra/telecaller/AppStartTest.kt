/*
 * Checks that launching the app with no saved login opens LoginActivity with an Email field and a
 * Sign in control.
 */
package `in`.galrotra.telecaller

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launcherReachesSignInWhenNobodyIsSignedIn() {
        launchApp().onActivity { assertTrue(it is LoginActivity) }
        compose.onNodeWithText("Email").assertExists()
        // hasClickAction restricts the match to a clickable node, so a heading that merely reads
        // Sign in would not pass.
        compose.onNode(hasText("Sign in") and hasClickAction()).assertExists()
    }
}
