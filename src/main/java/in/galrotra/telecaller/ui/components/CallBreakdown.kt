package `in`.galrotra.telecaller.ui.components

/** Outbound vs inbound vs missed call breakdown. */
data class CallBreakdown(val outbound: Int, val inbound: Int, val missed: Int) {
    val total: Int get() = outbound + inbound + missed

    /** Share of each bucket as a fraction of the total — guards against div-by-zero. */
    fun percentages(): Triple<Float, Float, Float> {
        // With no calls, return zeros instead of NaN.
        if (total == 0) return Triple(0f, 0f, 0f)
        val t = total.toFloat()
        // Fractions, not percents: 2, 1, 1 gives 0.5, 0.25, 0.25.
        return Triple(outbound / t, inbound / t, missed / t)
    }
}
