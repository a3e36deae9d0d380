/*
 * Outcome of loading leads: leads with dealer flag, unauthorized, or failure.
 */
package `in`.galrotra.telecaller.data

sealed interface LeadsResult {
  data class Ok(val leads: List<TelecallerLead>, val dealer: Boolean = false) : LeadsResult
  object Unauthorized : LeadsResult
  object Failed : LeadsResult
}
