package `in`.galrotra.telecaller.data

/**
 * Trailing fields default to empty, so callers may leave out ad, campaign, form and tag data.
 * nextFollowUpOverdue is stored, so it does not change as time passes.
 */
data class TelecallerLead(
    val id: String,
    val name: String,
    val phone: String?,
    val stage: LeadStage,
    val aiScore: Int?,
    /** The next follow-up time (epoch ms), or null. */
    val nextFollowUpAtMillis: Long?,
    /** Whether `nextFollowUpAtMillis` is in the past. */
    val nextFollowUpOverdue: Boolean,
    val courseInterest: String?,
    /** The ad the lead came from, when present. */
    val adName: String? = null,
    /** The ad campaign the lead came from, when present. */
    val campaignName: String? = null,
    /** Form attributes as (question, answer) pairs. */
    val formResponses: List<Pair<String, String>> = emptyList(),
    /** Tags attached to this lead. */
    val tags: List<LeadTag> = emptyList(),
) {
    /** True while the lead is being actively worked; enrolled/lost leads are done. */
    val isActive: Boolean get() = stage != LeadStage.ENROLLED && stage != LeadStage.LOST
}
