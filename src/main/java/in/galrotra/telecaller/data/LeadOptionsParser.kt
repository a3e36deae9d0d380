/*
 * Turns a lead-options JSON string into LeadOptions, or null for a null string, malformed JSON, or
 * a root without a dealer key. Brands with their models, the timeline choices and the courses each
 * come from their own arrays. Entries that aren't objects, or lack a non-blank name or value, are
 * dropped. Absent arrays become empty lists.
 */
package `in`.galrotra.telecaller.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Pure parsing of the lead-options payload. Returns null when the payload
 * isn't shaped like the real thing.
 */
object LeadOptionsParser {
  fun parse(json: String?): LeadOptions? {
    json ?: return null
    return try {
      val root = JSONObject(json)
      // The endpoint returns the dealer flag + the brand catalogue.
      // Anything else (error shapes, html) means "unavailable".
      if (!root.has("dealer")) return null

      val catalog = root.optJSONArray("catalog")?.let { arr ->
        (0 until arr.length()).mapNotNull { i ->
          val brand = arr.optJSONObject(i) ?: return@mapNotNull null
          val name = brand.optString("name").takeIf { it.isNotBlank() }
            ?: return@mapNotNull null
          val models = brand.optJSONArray("models")?.let { mArr ->
            (0 until mArr.length()).mapNotNull { j ->
              val m = mArr.optJSONObject(j) ?: return@mapNotNull null
              CatalogModel(
                name = m.optString("name").takeIf { it.isNotBlank() }
                  ?: return@mapNotNull null,
                variants = m.stringList("variants"),
                colours = m.stringList("colours"),
              )
            }
          } ?: emptyList()
          CatalogBrand(name, models)
        }
      } ?: emptyList()

      val timelines = root.optJSONArray("timelines")?.let { arr ->
        (0 until arr.length()).mapNotNull { i ->
          val opt = arr.optJSONObject(i) ?: return@mapNotNull null
          val value = opt.optString("value").takeIf { it.isNotBlank() }
            ?: return@mapNotNull null
          // When label is absent it falls back to the value, so {"value":"soon"} gives
          // TimelineChoice("soon", "soon").
          TimelineChoice(value, opt.optString("label", value))
        }
      } ?: emptyList()

      // getBoolean throws when dealer isn't boolean-like, and the catch below turns that into
      // null.
      LeadOptions(
        dealer = root.getBoolean("dealer"),
        catalog = catalog,
        courses = root.stringList("courses"),
        timelines = timelines,
      )
    } catch (_: Exception) {
      null
    }
  }

  /**
   * Blank entries are dropped, and optString turns numbers into text, so [1, ""] gives ["1"].
   */
  private fun JSONObject.stringList(key: String): List<String> =
    optJSONArray(key)?.let { a ->
      (0 until a.length()).mapNotNull { a.optString(it).takeIf { s -> s.isNotBlank() } }
    } ?: emptyList()
}
