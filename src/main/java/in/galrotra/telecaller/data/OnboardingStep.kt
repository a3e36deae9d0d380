package `in`.galrotra.telecaller.data

/** One page of the first-run walkthrough. */
enum class OnboardingStep {
    /**
     * Reordering entries changes their ordinal values and anything relying on them.
     */
    WELCOME, TODAY, LEADS, UNIQUE, PHONE_ACCESS, NOTIFICATIONS, RECORDINGS,
}
