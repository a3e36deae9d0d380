package `in`.galrotra.telecaller

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.PowerManager
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** The app under test, as Robolectric hosts it. */
val app: Application get() = ApplicationProvider.getApplicationContext()

/** Every activity the running test launched; OfficeStandIn closes them after the test. */
val launchedScenarios = mutableListOf<ActivityScenario<Activity>>()
private var launchedFor: Application? = null

/** Closes what an earlier test left open: its screens would keep Compose busy and talk to this test's office. */
fun closeLaunched() {
    launchedScenarios.forEach { runCatching { it.close() } }
    launchedScenarios.clear()
}

/**
 * Once per test: closes what earlier tests left open and clears the Application that androidx
 * keeps from the first test in a static field (robolectric#6251), so this test's view models use
 * its own application and sign-in.
 */
fun startFresh() {
    if (launchedFor === app) return
    launchedFor = app
    closeLaunched()
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}

/**
 * Launches [first], then each activity that the open one starts, as the phone would, and returns
 * the scenario of the last one.
 */
fun launchChain(first: Intent): ActivityScenario<Activity> {
    startFresh()
    var scenario = ActivityScenario.launch<Activity>(first).also { launchedScenarios += it }
    while (true) {
        val next = shadowOf(app).nextStartedActivity ?: return scenario
        scenario = ActivityScenario.launch<Activity>(next).also { launchedScenarios += it }
    }
}

/**
 * A phone past every gate: signed in on the stand-in as [email], onboarding done, exempt from
 * battery optimisation.
 */
fun OfficeStandIn.signIn(email: String = OfficeStandIn.PRIYA, password: String = OfficeStandIn.PRIYA_PASSWORD): JSONObject {
    val login = login(email, password)
    AuthStore.saveLogin(app, login.getString("token"), login.getString("tenantId"),
        login.getString("tenantName"), login.getString("userName"))
    OnboardingPrefs.markDone(app)
    shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    return login
}

fun launchApp(): ActivityScenario<Activity> = launchChain(Intent(app, MainActivity::class.java))

/** The texts the screen shows, in order, one per line. */
fun ComposeTestRule.screenText(): String {
    val lines = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) lines += it.text }
        node.children.forEach(::walk)
    }
    walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
    return lines.joinToString("\n")
}
