/*
 * Pairs the phone with an institute and then hands off to the main screen. onCreate skips the form
 * entirely when AuthStore already reports a pairing. Otherwise a Compose form collects an
 * uppercase code capped at 8 characters and calls pair once exactly 8 are entered. pair posts the
 * code and a device label as JSON on an OkHttp background thread, saves the returned token and
 * tenant through AuthStore, and switches to MainActivity on the UI thread. Every failure path
 * passes a message to the callback, which the form shows while re-enabling the button.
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galrotra.telecaller.ui.theme.GalroTraTheme
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.textSecondary
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Links this phone to an institute using an 8-character pairing code.
 *
 * The code is sent to `POST /v1/telecaller/pair`. On success the server
 * returns a device token, which is stored with AuthStore. If the phone is
 * already paired, this screen goes straight to MainActivity.
 */
class PairingActivity : ComponentActivity() {

    /**
     * One client per activity instance, reused when pair is called again after an error.
     */
    private val client = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Checked before setContent so a paired phone never draws the form; the return stops
        // onCreate once goToMain has finished this activity.
        if (AuthStore.isPaired(this)) {
            goToMain()
            return
        }

        setContent {
            GalroTraTheme {
                // Plain remember keeps these across recomposition only, so recreating the
                // activity, for example on rotation, clears the typed code and any error.
                var code by remember { mutableStateOf("") }
                var error by remember { mutableStateOf("") }
                var busy by remember { mutableStateOf(false) }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("Pair this phone", style = MaterialTheme.typography.headlineSmall)
                    Text(
                        "Enter the pairing code from your institute's GalroTra dashboard.",
                        modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
                        color = textSecondary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    // Each edit is uppercased with Locale.US so device locale rules cannot change
                    // letters, then cut to 8 characters; pasting "abcd-1234x" leaves "ABCD-123",
                    // since nothing else is filtered.
                    OutlinedTextField(
                        value = code,
                        onValueChange = { code = it.uppercase(Locale.US).take(8) },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(fontSize = 24.sp, textAlign = TextAlign.Center),
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Characters,
                        ),
                        singleLine = true,
                    )

                    // A click clears the old error and rejects any length other than 8 without a
                    // network call. Otherwise it sets busy, which disables the button until
                    // onError clears it; on success busy stays set while the activity finishes.
                    Button(
                        onClick = {
                            error = ""
                            if (code.length != 8) {
                                error = "The code is 8 characters."
                                return@Button
                            }
                            busy = true
                            pair(code) { message ->
                                runOnUiThread {
                                    // onError is called from OkHttp's background thread, so these
                                    // state writes are posted to the main thread.
                                    error = message
                                    busy = false
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp),
                        enabled = !busy,
                    ) {
                        Text("Pair Phone")
                    }

                    if (error.isNotEmpty()) {
                        Text(
                            error,
                            modifier = Modifier.padding(top = 16.dp),
                            color = danger,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }

    fun pair(code: String, onError: (String) -> Unit) {
        // The endpoint path is appended directly to this resource value.
        val base = getString(R.string.api_base_url)

        val body = JSONObject().apply {
            put("code", code)
            // The label is the manufacturer and model joined by one space.
            put("deviceLabel", "${Build.MANUFACTURER} ${Build.MODEL}")
        }.toString().toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url("$base/v1/telecaller/pair")
            .post(body)
            .build()

        // enqueue returns at once and runs both callbacks on a background thread, so neither
        // touches Compose state itself.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError("Could not reach the server. Check the connection and try again.")
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every return path, including the early error returns.
                response.use { r ->
                    if (!r.isSuccessful) {
                        // Any non-2xx status, server errors included, is reported as a bad code.
                        onError("That code did not work. Ask the office for a new one.")
                        return
                    }
                    // An empty or non-JSON body reads as an empty object, so it ends in the
                    // unexpected-response error below instead of crashing.
                    val json = try { JSONObject(r.body?.string().orEmpty()) } catch (_: Exception) { JSONObject() }
                    val token = json.optString("token")
                    val tenantId = json.optString("tenantId")
                    val tenantName = json.optString("tenantName")
                    // Only token and tenantId are required; an empty tenantName is still saved.
                    if (token.isEmpty() || tenantId.isEmpty()) {
                        onError("The server sent an unexpected response.")
                        return
                    }
                    // The pairing is stored before the screen switch, so it is already in place
                    // when MainActivity starts.
                    AuthStore.savePairing(this@PairingActivity, token, tenantId, tenantName)
                    runOnUiThread { goToMain() }
                }
            }
        })
    }

    fun goToMain() {
        // finish removes this screen from the back stack, so Back from MainActivity does not
        // return to the form.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
