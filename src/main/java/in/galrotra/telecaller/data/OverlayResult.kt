package `in`.galrotra.telecaller.data

/** Outcome of an overlay fetch. */
sealed interface OverlayResult {
    /**
     * An empty map still counts as a successful fetch.
     */
    data class Ok(val overlays: Map<String, CallOverlay>) : OverlayResult

    /** The session is no longer valid. */
    object Unauthorized : OverlayResult

    /** The fetch failed. */
    object Failed : OverlayResult
}
