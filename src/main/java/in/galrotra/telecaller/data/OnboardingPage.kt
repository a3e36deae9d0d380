package `in`.galrotra.telecaller.data

/**
 * Text for one walkthrough page: title, lead line and bullet points.
 */
data class OnboardingPage(
    val title: String,
    val lead: String,
    val points: List<String>,
)
