package `in`.galrotra.telecaller

import android.net.Uri
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.rules.ExternalResource

/**
 * Runs the office stand-in (stubs/office_server.py) as a process on the port that
 * R.string.api_base_url names, fresh from its seed for each test, and lets a test read back
 * what the app stored there.
 */
class OfficeStandIn(private vararg val extraArgs: String) : ExternalResource() {
    private var process: Process? = null

    override fun before() {
        startFresh()
        val script = generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
            .map { File(it, "stubs/office_server.py") }.first { it.isFile }
        val p = ProcessBuilder(listOf("python3", script.path, "--port", PORT.toString()) + extraArgs)
            .redirectErrorStream(true).start()
        process = p
        val ready = p.inputStream.bufferedReader().readLine()
        check(ready?.contains("listening") == true) { "office stand-in did not start: $ready" }
    }

    override fun after() {
        // An activity left open would go on talking to the next test's stand-in.
        closeLaunched()
        process?.destroy()
        process?.waitFor()
    }

    /** One request to the stand-in; returns the status and the parsed JSON body. */
    fun call(method: String, path: String, token: String? = null, body: JSONObject? = null): Pair<Int, JSONObject> {
        val conn = URL("http://127.0.0.1:$PORT$path").openConnection() as HttpURLConnection
        conn.requestMethod = method
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = conn.responseCode
        val text = (if (code < 400) conn.inputStream else conn.errorStream)?.bufferedReader()?.readText().orEmpty()
        return code to (text.takeIf { it.startsWith("{") }?.let(::JSONObject) ?: JSONObject())
    }

    /** Signs [email] in on the stand-in and returns the login answer (token, tenantId, …). */
    fun login(email: String, password: String, tenantId: String? = null): JSONObject =
        call("POST", "/v1/telecaller/login", body = JSONObject().put("email", email).put("password", password)
            .put("deviceLabel", "test").apply { tenantId?.let { put("tenantId", it) } }).second

    companion object {
        /** The port of R.string.api_base_url, where the app looks for the office. */
        val PORT: Int get() = Uri.parse(app.getString(R.string.api_base_url)).port
        const val PRIYA = "priya@sunrise.example"
        const val PRIYA_PASSWORD = "sunrise123"
    }
}
