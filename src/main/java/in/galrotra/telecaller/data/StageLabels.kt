package `in`.galrotra.telecaller.data

import `in`.galrotra.telecaller.ui.leads.LeadFilter

/**
 * Stage, filter and stat labels, with dealership wording when `dealer` is set. The underlying
 * [LeadStage] values stay the same; only the words swap.
 */
object StageLabels {
    /** The label for a lead stage. */
    fun label(stage: LeadStage, dealer: Boolean): String {
        // Without dealer wording, the stage's own label is used unchanged.
        if (!dealer) return stage.label
        return when (stage) {
            LeadStage.DEMO_SCHEDULED -> "Test ride booked"
            LeadStage.DEMO_DONE -> "Test ride done"
            LeadStage.ADMISSION_PENDING -> "Booked"
            LeadStage.ENROLLED -> "Purchased"
            else -> stage.label
        }
    }

    /** The label for a Leads filter. */
    fun filterLabel(filter: LeadFilter, dealer: Boolean): String {
        if (!dealer) return filter.label
        return when (filter) {
            // Delegates to label so that filter and stage wording stay identical. CONVERTED takes
            // ENROLLED's wording, "Purchased".
            LeadFilter.DEMO_SCHEDULED -> label(LeadStage.DEMO_SCHEDULED, true)
            LeadFilter.DEMO_DONE -> label(LeadStage.DEMO_DONE, true)
            LeadFilter.ADMISSION_PENDING -> label(LeadStage.ADMISSION_PENDING, true)
            LeadFilter.CONVERTED -> label(LeadStage.ENROLLED, true)
            else -> filter.label
        }
    }

    // ---- stat cards ----
    fun demosLabel(dealer: Boolean): String = if (dealer) "Test rides" else "Demos"
    fun demoScheduledStat(dealer: Boolean): String = if (dealer) "Rides booked" else "Demo Sched."
    /**
     * Matches the dealer label for ENROLLED and the CONVERTED filter.
     */
    fun convertedStat(dealer: Boolean): String = if (dealer) "Purchased" else "Converted"

    // ---- the demo-date CTA sentence ("Pick demo date" / "Demo date: …") ----
    fun pickDemoDate(dealer: Boolean, picked: String?): String {
        // Example: dealer with picked "Fri" gives "Test ride date: Fri". Non-dealer with null
        // gives "Pick demo date".
        val noun = if (dealer) "test ride" else "demo"
        return when {
            // The noun is capitalized when it starts the sentence.
            picked != null -> "${noun.replaceFirstChar { it.uppercase() }} date: $picked"
            else -> "Pick $noun date"
        }
    }
}
