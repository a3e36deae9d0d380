/*
 * Runs a two-step email and password sign-in screen that posts credentials to the server and moves
 * on to MainActivity once a session is saved. onCreate either skips straight to the main screen or
 * builds a Compose form whose local submit function calls signIn, which sends the request with
 * OkHttp and reports back through onChoose or onError callbacks. OkHttp delivers its results on a
 * background thread, so every change to the Compose state is wrapped in runOnUiThread. A 409 reply
 * carrying a list of institutes switches the same screen into a chooser, and the chooser sends the
 * same credentials again with the picked id.
 */
package `in`.galrotra.telecaller

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.ui.theme.GalroTraTheme
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.textSecondary
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Email + password sign-in.
 *
 * A staffer who works for several institutes signs in once; the server answers with the list of
 * institutes, this screen shows the chooser, and the second call completes the sign-in with the
 * picked institute. The state machine is one screen: [institutes] non-empty means "now pick one".
 */
class LoginActivity : ComponentActivity() {

    /**
     * One client per activity instance, shared by every sign-in attempt made from this screen.
     */
    private val client = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Signed in already? Straight through.
        if (AuthStore.isSignedIn(this)) {
            // The return stops setContent from running, so a signed-in user never sees the form.
            goToMain()
            return
        }
        // Set when the office signed this phone out, so the screen can say why we are back here.
        val signedOutByOffice = intent.getBooleanExtra(EXTRA_SIGNED_OUT_BY_OFFICE, false)
        setContent {
            GalroTraTheme {
                // These states are remembered across recompositions, so the email and password
                // typed on the form are still there when the chooser re-submits them.
                var email by remember { mutableStateOf("") }
                var password by remember { mutableStateOf("") }
                var showPassword by remember { mutableStateOf(false) }
                // The initial value is only used the first time the screen is composed; later
                // attempts overwrite it or clear it.
                var error by remember {
                    mutableStateOf(
                        if (signedOutByOffice) {
                            "Your office signed this phone out. Sign in again."
                        } else {
                            ""
                        }
                    )
                }
                // While true, the fields and buttons are disabled so a second request can't start.
                // Only onChoose and onError reset it; on success the activity finishes with busy
                // still true.
                var busy by remember { mutableStateOf(false) }
                // Non-empty ⇒ the server asked which institute; show the chooser instead of the form.
                var institutes by remember { mutableStateOf<List<Institute>>(emptyList()) }

                // tenantId is null for the first attempt from the form and an institute id when
                // the call comes from the chooser.
                fun submit(tenantId: String?) {
                    error = ""
                    // The email only has to be non-blank, but the password is checked with isEmpty
                    // and is sent untrimmed, so a password made only of spaces still goes to the
                    // server.
                    if (email.isBlank() || password.isEmpty()) {
                        error = "Enter your email and password."
                        return
                    }
                    busy = true
                    signIn(
                        email.trim(), password, tenantId,
                        onChoose = { list ->
                            runOnUiThread { institutes = list; busy = false }
                        },
                        onError = { msg -> runOnUiThread { error = msg; busy = false } }
                    )
                }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Sign in", style = MaterialTheme.typography.headlineSmall)
                    Text(
                        "Use the email and password your institute set up for you on GalroTra.",
                        modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
                        color = textSecondary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )

                    // The form and the chooser are mutually exclusive, and the institutes list
                    // alone decides which one is shown.
                    if (institutes.isEmpty()) {
                        OutlinedTextField(
                            value = email,
                            onValueChange = { email = it.take(200) },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                            label = { Text("Email") },
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Email,
                                imeAction = ImeAction.Next
                            ),
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = password,
                            onValueChange = { password = it.take(200) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 12.dp),
                            enabled = !busy,
                            label = { Text("Password") },
                            trailingIcon = {
                                TextButton(onClick = { showPassword = !showPassword }) {
                                    Text(if (showPassword) "Hide" else "Show")
                                }
                            },
                            visualTransformation = if (showPassword) {
                                VisualTransformation.None
                            } else {
                                PasswordVisualTransformation()
                            },
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done
                            ),
                            singleLine = true
                        )
                        Button(
                            onClick = { submit(null) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 16.dp),
                            enabled = !busy
                        ) {
                            Text(if (busy) "Signing in…" else "Sign in")
                        }
                        Text(
                            "Forgot your password? Ask your office to set a new one.",
                            modifier = Modifier.padding(top = 16.dp),
                            color = textSecondary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                    } else {
                        // The chooser: each institute re-submits the same credentials with its id.
                        Text(
                            "You work with more than one institute. Which one is this phone for?",
                            modifier = Modifier.padding(bottom = 12.dp),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // There is one button per institute, in the order the server listed them.
                        for (institute in institutes) {
                            OutlinedButton(
                                onClick = { submit(institute.id) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp),
                                enabled = !busy
                            ) { Text(institute.name) }
                        }
                        // This only clears the list and returns to the form, where the email and
                        // password are still filled in. Any error text stays visible until the
                        // next submit clears it.
                        TextButton(
                            onClick = { institutes = emptyList() },
                            modifier = Modifier.padding(top = 8.dp)
                        ) { Text("Switch account") }
                    }

                    // The error sits below whichever branch is showing, so chooser failures appear
                    // here too.
                    if (error.isNotEmpty()) {
                        Text(
                            error,
                            modifier = Modifier.padding(top = 16.dp),
                            color = danger,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }
    }

    /**
     * POST /v1/telecaller/login. A 200 carries the session and we go to the main screen; a 409
     * with code `choose_institute` carries the institutes to pick from, handed to [onChoose].
     */
    private fun signIn(
        email: String,
        password: String,
        tenantId: String?,
        onChoose: (List<Institute>) -> Unit,
        onError: (String) -> Unit
    ) {
        // The base URL comes from a string resource and gets the login path appended, with no
        // separator added.
        val base = getString(R.string.api_base_url)
        val body = JSONObject().apply {
            put("email", email)
            put("password", password)
            // The manufacturer and model from Build are joined by a space and sent with the
            // credentials.
            put("deviceLabel", "${Build.MANUFACTURER} ${Build.MODEL}")
            // The key is left out entirely on the first attempt, so the server sees no tenantId
            // until one is picked.
            if (tenantId != null) put("tenantId", tenantId)
        }
        val request = Request.Builder()
            .url("$base/v1/telecaller/login")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // enqueue returns at once, and the callbacks below run on an OkHttp background thread, not
        // the UI thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network-level failures such as no connection or a timeout all map to this one
                // message. The onError passed in from submit moves it to the UI thread.
                onError("Could not reach the server. Check the internet connection and try again.")
            }

            override fun onResponse(call: Call, response: Response) {
                // The use block closes the response once the branches below finish.
                response.use { resp ->
                    val json = try {
                        // An empty or non-JSON body throws, and the empty JSONObject substituted
                        // for it makes every optString below return "".
                        JSONObject(resp.body?.string().orEmpty())
                    } catch (_: Exception) {
                        JSONObject()
                    }
                    // The server's own message, used when no code-specific text applies.
                    val serverMsg = json.optString("message").takeIf { it.isNotBlank() }
                    // isSuccessful covers any 2xx code, not only 200.
                    if (resp.isSuccessful) {
                        val token = json.optString("token")
                        val tenant = json.optString("tenantId")
                        // A body that failed to parse lands here even with a 2xx status, because
                        // both token and tenant then read as "".
                        if (token.isEmpty() || tenant.isEmpty()) {
                            onError("The server sent an unexpected response.")
                        } else {
                            // The session is saved on the background thread before navigation.
                            // Only the screen change is posted to the UI thread.
                            AuthStore.saveLogin(
                                this@LoginActivity, token, tenant,
                                json.optString("tenantName"), json.optString("userName")
                            )
                            runOnUiThread { goToMain() }
                        }
                    } else if (resp.code == 409 && json.optString("code") == "choose_institute") {
                        val arr = json.optJSONArray("institutes")
                        // If the array is missing, the range is 0 until 0, so the lambda never
                        // runs and arr!! is never reached. An array of two objects maps indices 0
                        // and 1.
                        val list = (0 until (arr?.length() ?: 0)).map { i ->
                            val o = arr!!.getJSONObject(i)
                            // An entry without a name is shown as "Institute", while its id is
                            // required.
                            Institute(o.getString("id"), o.optString("name", "Institute"))
                        }
                        // A chooser reply with no institutes is treated as malformed rather than
                        // showing an empty chooser.
                        if (list.isEmpty()) onError("The server sent an unexpected response.")
                        else onChoose(list)
                    } else {
                        onError(
                            when (resp.code) {
                                401 -> "Email or password is incorrect."
                                429 -> "Too many tries. Wait a minute and try again."
                                else -> serverMsg ?: "Could not sign in (${resp.code}). Try again in a minute."
                            }
                        )
                    }
                }
            }
        })
    }

    /**
     * finish removes this screen, so Back from MainActivity doesn't return to the sign-in form.
     */
    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /** One institute in the chooser; [id] is sent back as `tenantId`. */
    data class Institute(val id: String, val name: String)

    /**
     * The key is read in onCreate with a default of false, so an intent without it shows no
     * sign-out notice.
     */
    companion object {
        /** Intent extra: true when the office signed this phone out. */
        const val EXTRA_SIGNED_OUT_BY_OFFICE = "signed_out_by_office"
    }
}
