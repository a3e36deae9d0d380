package `in`.galrotra.telecaller.data

import `in`.galrotra.telecaller.CallRecord

/**
 * synced is true only when the call has an overlay.
 */
data class CallItem(
    val record: CallRecord,
    val overlay: CallOverlay?,
    val synced: Boolean?,          // null = from before sync start
)
