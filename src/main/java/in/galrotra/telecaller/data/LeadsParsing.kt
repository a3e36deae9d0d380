package `in`.galrotra.telecaller.data

import org.json.JSONObject

/** Pure JSON helpers for leads responses. */
object LeadsParsing {
  /**
   * Reads `businessType` out of a leads response body; true when it is
   * "automotive". Unparseable bodies count as not a dealer.
   */
  fun isDealer(body: String): Boolean =
    try { JSONObject(body).optString("businessType") == "automotive" }
    catch (_: Exception) { false }
}
