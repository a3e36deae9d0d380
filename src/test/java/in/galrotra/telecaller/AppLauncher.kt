package `in`.galrotra.telecaller

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user does: the office stand-in, then the launcher activity under
 * Robolectric. Prints the text of the screen it reaches and saves a screenshot to
 * target/screenshot.png. With -Dsignin=email:password it starts signed in. Not part of the test run; the README's start command runs it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppLauncher {
    @get:Rule val office = OfficeStandIn()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // -Dsignin=email:password starts on a phone already signed in on the stand-in.
        System.getProperty("signin")?.split(":", limit = 2)?.let { (email, password) -> office.signIn(email, password) }
        val scenario = launchApp()
        compose.waitForIdle()
        Thread.sleep(2000)
        compose.waitForIdle()
        println("\n==== ${scenario.state} screen ====\n" + compose.screenText() + "\n====")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val out = File(System.getProperty("user.dir"), "../../target/screenshot.png").canonicalFile
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot of ${activity.javaClass.simpleName}: $out")
        }
    }
}
