package `in`.galrotra.telecaller.data

/**
 * Text for one walkthrough page: title, summary line and bullet points.
 */
data class OnboardingPage(
    val title: String,
    val summary: String,
    val bullets: List<String>,
)
