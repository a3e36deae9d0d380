package `in`.galrotra.telecaller.data

/** Result of loading a lead's notes. */
sealed interface NotesResult {
  /**
   * Unauthorized is kept apart from Failed so callers can react to each differently.
   */
  data class Ok(val notes: List<LeadNote>) : NotesResult
  object Unauthorized : NotesResult
  object Failed : NotesResult
}
