/*
 * Wraps the rep's lead endpoints. Every request goes through one private helper, which adds the
 * bearer token and returns the status and body, or null when no answer came. Each public method
 * then turns that Reply into its own result: sealed results that tell 401 apart, or a plain value,
 * null or false. Parsing helpers treat JSON nulls as absent and drop malformed items instead of
 * failing the whole list. Stages with no LeadStage are also dropped.
 */
package `in`.galrotra.telecaller.data

import android.content.Context
import `in`.galrotra.telecaller.AuthStore
import `in`.galrotra.telecaller.R
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The rep's leads, tags, notes, stages, follow-ups, students and unknown numbers
 * (`/v1/telecaller/...`). All calls block: run them off the main thread. A 401 is
 * reported as Unauthorized where the result type has it; every other failure gives
 * Failed, null or false.
 */
object LeadsApi {

    /**
     * Sent as the limit of every unknown-calls page.
     */
    const val UNKNOWN_CALLS_PAGE_SIZE = 20

    // A hung request must not stall the screen; it ends up as a failure.
    private val client = OkHttpClient.Builder()
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * JSON media type used for every request body.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /** Status code and body of one answered request; null when no answer came (no token, network error). */
    private class Reply(val code: Int, val body: String) {
        // Only 2xx counts as success; redirects that reach here and 401 both count as failures.
        val ok: Boolean get() = code in 200..299
    }

    /**
     * Building the URL, running the request and reading the body share one try, so a bad base URL,
     * a network error or a timeout all give null.
     */
    private fun call(
        ctx: Context,
        method: String,
        path: String,
        query: Map<String, String> = emptyMap(),
        body: JSONObject? = null,
    ): Reply? {
        // Without a stored device token, no request is sent.
        val token = AuthStore.getDeviceToken(ctx) ?: return null
        return try {
            // The trailing slash is trimmed before the path segments are appended, so a base
            // ending in "/" gives no empty segment.
            val url = ctx.getString(R.string.api_base_url).trimEnd('/').toHttpUrl().newBuilder()
                .addPathSegments(path)
                .apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }
                .build()
            val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer $token")
                .method(method, body?.toString()?.toRequestBody(JSON))
                .build()
            // The body is read fully before use closes the response.
            client.newCall(request).execute().use { resp -> Reply(resp.code, resp.body?.string().orEmpty()) }
        } catch (e: Exception) {
            null
        }
    }

    /** Null for a missing key or a JSON null (optString would give "null"). */
    private fun JSONObject.str(key: String): String? =
        if (isNull(key)) null else optString(key)

    /**
     * Like str: null for a missing key or a JSON null, otherwise optLong.
     */
    private fun JSONObject.longOrNull(key: String): Long? =
        if (isNull(key)) null else optLong(key)

    /**
     * Array entries that are not objects are skipped.
     */
    private fun JSONArray.objects(): List<JSONObject> =
        (0 until length()).mapNotNull { optJSONObject(it) }

    /**
     * A tag without an id is dropped; a missing name or colour becomes "".
     */
    private fun parseTag(o: JSONObject): LeadTag? {
        val id = o.str("id") ?: return null
        return LeadTag(id, o.optString("name"), o.optString("color"))
    }

    /**
     * A lead without an id is also dropped, and aiScore stays null rather than 0 when the office
     * sends null.
     */
    private fun parseLead(o: JSONObject): TelecallerLead? {
        // Hidden ("duplicate", "spam") and unknown stages have no LeadStage, so the lead is dropped.
        val stage = LeadStage.fromApiValue(o.optString("stage")) ?: return null
        return TelecallerLead(
            id = o.str("id") ?: return null,
            name = o.optString("name"),
            phone = o.str("phone"),
            stage = stage,
            aiScore = if (o.isNull("aiScore")) null else o.optInt("aiScore"),
            nextFollowUpAtMillis = o.longOrNull("nextFollowUpAt"),
            nextFollowUpOverdue = o.optBoolean("nextFollowUpOverdue"),
            courseInterest = o.str("courseInterest"),
            adName = o.str("adName"),
            campaignName = o.str("campaignName"),
            formResponses = o.optJSONArray("formResponses")?.objects()
                ?.map { it.optString("question") to it.optString("answer") } ?: emptyList(),
            tags = o.optJSONArray("tags")?.objects()?.mapNotNull { parseTag(it) } ?: emptyList(),
        )
    }

    /** `GET /v1/telecaller/leads`. */
    fun fetchMyLeads(ctx: Context): LeadsResult {
        // Checked first, so a missing token gives Unauthorized; a null from call after this point
        // means a network failure.
        if (AuthStore.getDeviceToken(ctx) == null) return LeadsResult.Unauthorized
        val reply = call(ctx, "GET", "v1/telecaller/leads") ?: return LeadsResult.Failed
        if (reply.code == 401) return LeadsResult.Unauthorized
        if (!reply.ok) return LeadsResult.Failed
        return try {
            val data = JSONObject(reply.body).getJSONArray("data")
            // A missing data array throws and gives Failed, while individual bad leads are only
            // skipped.
            LeadsResult.Ok(data.objects().mapNotNull { parseLead(it) }, LeadsParsing.isDealer(reply.body))
        } catch (e: Exception) {
            LeadsResult.Failed
        }
    }

    /** `GET /v1/telecaller/students?q=`. */
    fun searchStudents(ctx: Context, q: String): StudentSearchResult {
        if (AuthStore.getDeviceToken(ctx) == null) return StudentSearchResult.Unauthorized
        val reply = call(ctx, "GET", "v1/telecaller/students", mapOf("q" to q)) ?: return StudentSearchResult.Failed
        if (reply.code == 401) return StudentSearchResult.Unauthorized
        if (!reply.ok) return StudentSearchResult.Failed
        return try {
            val root = JSONObject(reply.body)
            // A missing data array gives an empty list, not a failure; active defaults to true
            // when absent.
            val students = root.optJSONArray("data")?.objects()?.mapNotNull { o ->
                StudentResult(
                    id = o.str("id") ?: return@mapNotNull null,
                    name = o.optString("name"),
                    parentName = o.str("parentName"),
                    phone = o.str("phone"),
                    parentPhone = o.str("parentPhone"),
                    courseName = o.str("courseName"),
                    batchName = o.str("batchName"),
                    active = o.optBoolean("active", true),
                )
            } ?: emptyList()
            // Search permission defaults to false when the office does not send it.
            StudentSearchResult.Ok(root.optBoolean("allowed", false), students)
        } catch (e: Exception) {
            StudentSearchResult.Failed
        }
    }

    /** `GET /v1/telecaller/tags`; null on any failure. */
    fun getTags(ctx: Context): List<LeadTag>? {
        // Any non-2xx answer, 401 included, gives null; callers cannot tell a rejected token from
        // other failures here.
        val reply = call(ctx, "GET", "v1/telecaller/tags")?.takeIf { it.ok } ?: return null
        return try {
            JSONObject(reply.body).getJSONArray("data").objects().mapNotNull { parseTag(it) }
        } catch (e: Exception) {
            null
        }
    }

    /** `POST /v1/telecaller/leads/{id}/tags` with `{tagId}` or, for a new tag, `{name}`. */
    fun addTagToLead(ctx: Context, leadId: String, tagId: String?, name: String?): LeadTag? {
        val body = JSONObject()
        // An existing tagId wins over a name; with both null, no request is sent.
        if (tagId != null) body.put("tagId", tagId) else body.put("name", name ?: return null)
        val reply = call(ctx, "POST", "v1/telecaller/leads/$leadId/tags", body = body)
            ?.takeIf { it.ok } ?: return null
        // The new or attached tag is parsed from the reply; a reply without an id gives null.
        return try { parseTag(JSONObject(reply.body)) } catch (e: Exception) { null }
    }

    /** `DELETE /v1/telecaller/leads/{id}/tags/{tagId}`. */
    fun removeTagFromLead(ctx: Context, leadId: String, tagId: String): Boolean =
        call(ctx, "DELETE", "v1/telecaller/leads/$leadId/tags/$tagId")?.ok == true

    /** `GET /v1/telecaller/leads/{id}/notes` (newest first). */
    fun getNotes(ctx: Context, leadId: String): NotesResult {
        if (AuthStore.getDeviceToken(ctx) == null) return NotesResult.Unauthorized
        // Same pattern as fetchMyLeads: no token gives Unauthorized, no answer gives Failed, then
        // the status is checked.
        val reply = call(ctx, "GET", "v1/telecaller/leads/$leadId/notes") ?: return NotesResult.Failed
        if (reply.code == 401) return NotesResult.Unauthorized
        if (!reply.ok) return NotesResult.Failed
        return try {
            NotesResult.Ok(JSONObject(reply.body).getJSONArray("data").objects().mapNotNull { o ->
                LeadNote(
                    id = o.str("id") ?: return@mapNotNull null,
                    content = o.optString("content"),
                    createdAtMillis = o.longOrNull("createdAt"),
                    createdByName = o.str("createdByName"),
                )
            })
        } catch (e: Exception) {
            NotesResult.Failed
        }
    }

    /** `POST /v1/telecaller/leads/{id}/notes`. */
    fun addNote(ctx: Context, leadId: String, content: String): Boolean =
        call(ctx, "POST", "v1/telecaller/leads/$leadId/notes", body = JSONObject().put("content", content))?.ok == true

    /** `PATCH /v1/telecaller/leads/{id}/stage`; demoDate and lostReason are sent only when set. */
    fun updateStage(ctx: Context, leadId: String, stage: LeadStage, demoDate: String?, lostReason: String?): Boolean {
        // Stage goes by its API value, not its enum name.
        val body = JSONObject().put("stage", stage.apiValue)
        demoDate?.let { body.put("demoDate", it) }
        lostReason?.let { body.put("lostReason", it) }
        return call(ctx, "PATCH", "v1/telecaller/leads/$leadId/stage", body = body)?.ok == true
    }

    /** `GET /v1/telecaller/leads/{id}/stage-message?stage=`; null when there is none or on failure. */
    fun getStageMessage(ctx: Context, leadId: String, stage: LeadStage): String? {
        val reply = call(ctx, "GET", "v1/telecaller/leads/$leadId/stage-message", mapOf("stage" to stage.apiValue))
            ?.takeIf { it.ok } ?: return null
        return try {
            // A blank message counts as none.
            JSONObject(reply.body).str("message")?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    /** `POST /v1/telecaller/leads/{id}/stage-message`. */
    fun sendStageMessage(ctx: Context, leadId: String, stage: LeadStage): Boolean =
        call(ctx, "POST", "v1/telecaller/leads/$leadId/stage-message", body = JSONObject().put("stage", stage.apiValue))
            ?.ok == true

    /** `POST /v1/telecaller/leads/{id}/follow-ups`. */
    fun scheduleFollowUp(ctx: Context, leadId: String, title: String, dueAtMillis: Long): Boolean =
        call(
            ctx, "POST", "v1/telecaller/leads/$leadId/follow-ups",
            body = JSONObject().put("title", title).put("dueAt", dueAtMillis),
        )?.ok == true

    /** `GET /v1/telecaller/unknown-calls?page=&limit=` (page from 1); null on failure. */
    fun getUnknownCalls(ctx: Context, page: Int = 1): List<UnknownCall>? {
        // page is sent as given; nothing here checks that it is at least 1.
        val reply = call(
            ctx, "GET", "v1/telecaller/unknown-calls",
            mapOf("page" to page.toString(), "limit" to UNKNOWN_CALLS_PAGE_SIZE.toString()),
        )?.takeIf { it.ok } ?: return null
        return try {
            JSONObject(reply.body).getJSONArray("data").objects().mapNotNull { o ->
                val phone = o.str("phone") ?: return@mapNotNull null
                UnknownCall(
                    phone = phone,
                    phoneRaw = o.str("phoneRaw") ?: phone,
                    callCount = o.optInt("callCount"),
                    connectedCount = o.optInt("connectedCount"),
                    totalDurationSec = o.optInt("totalDurationSec"),
                    lastCalledAt = o.str("lastCalledAt").orEmpty(),
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    /** `GET /v1/telecaller/lead-options`; null on failure or a payload of the wrong shape. */
    fun fetchLeadOptions(ctx: Context): LeadOptions? {
        // Shape checks are left to LeadOptionsParser; a non-2xx answer stops before parsing.
        val reply = call(ctx, "GET", "v1/telecaller/lead-options")?.takeIf { it.ok } ?: return null
        return LeadOptionsParser.parse(reply.body)
    }

    /** `POST /v1/telecaller/leads`: turns an unknown number into a lead. */
    fun createLeadFromCall(
        ctx: Context,
        phone: String,
        name: String,
        courseInterest: String,
        timeline: String,
        budget: String,
        pick: InterestPick,
    ): Boolean {
        // A blank typed course is replaced by the pick's course; for example, "  " sends
        // pick.course.
        val body = JSONObject()
            .put("phone", phone)
            .put("name", name)
            .put("courseInterest", courseInterest.ifBlank { pick.course })
            .put("timeline", timeline)
            .put("budget", budget)
            .put("brand", pick.brand)
            .put("model", pick.model)
            .put("variant", pick.variant)
            .put("colour", pick.colour)
        // Only success or failure is reported; the created lead is not read back.
        return call(ctx, "POST", "v1/telecaller/leads", body = body)?.ok == true
    }
}
