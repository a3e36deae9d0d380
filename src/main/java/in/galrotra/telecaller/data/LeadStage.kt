package `in`.galrotra.telecaller.data

/**
 * Lead pipeline stages, each with the value the API uses and the label shown
 * in the UI. The legacy stages "duplicate" and "spam" are not selectable
 * from this UI — see [HIDDEN_API_VALUES].
 */
enum class LeadStage(val apiValue: String, val label: String) {
  NEW("new", "New Lead"),
  CONTACTED("contacted", "Contacted"),
  CALL_NOT_ANSWERED("call_not_answered", "Call Not Answered"),
  QUALIFIED("qualified", "Qualified"),
  DEMO_SCHEDULED("demo_scheduled", "Demo Scheduled"),
  DEMO_DONE("demo_done", "Demo Done"),
  ADMISSION_PENDING("admission_pending", "Admission Pending"),
  /**
   * The API value "enrolled" must stay as is; only the label reads "Converted".
   */
  ENROLLED("enrolled", "Converted"),
  LOST("lost", "Lost");

  companion object {
    /**
     * Returns null for unknown values, including the hidden "duplicate" and "spam".
     */
    fun fromApiValue(value: String): LeadStage? = entries.find { it.apiValue == value }

    /** API values of legacy stages that are not offered in this UI. */
    val HIDDEN_API_VALUES = setOf("duplicate", "spam")
  }
}
