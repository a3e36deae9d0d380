package `in`.galrotra.telecaller.data

/** Lead info attached to a call. */
data class CallOverlay(val leadId: String?, val leadName: String?, val leadStage: String?)
