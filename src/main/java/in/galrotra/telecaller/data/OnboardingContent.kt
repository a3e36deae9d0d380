/*
 * Supplies the ordered onboarding steps for a given Android API level, and the fixed English text
 * for each step's page. stepsFor decides which steps appear and in what order. page maps any step
 * to its title, summary and bullets, independently of that list.
 */
package `in`.galrotra.telecaller.data

/**
 * Step content + ordering for onboarding, including the Android-13-only
 * notification step: Welcome → Today → Leads → Unique (page tours) → permissions.
 */
object OnboardingContent {

  /**
   * The three page tours follow Welcome, then come the permission steps, with phone access first
   * and recordings last. For example, sdkInt 33 yields seven steps, while sdkInt 32 yields six and
   * skips NOTIFICATIONS.
   */
  fun stepsFor(sdkInt: Int): List<OnboardingStep> = buildList {
    add(OnboardingStep.WELCOME)
    add(OnboardingStep.TODAY)
    add(OnboardingStep.LEADS)
    add(OnboardingStep.UNIQUE)
    add(OnboardingStep.PHONE_ACCESS)
    // The notification permission is requested at runtime only from API 33 (TIRAMISU), so older
    // devices skip this step.
    if (sdkInt >= android.os.Build.VERSION_CODES.TIRAMISU) add(OnboardingStep.NOTIFICATIONS)
    add(OnboardingStep.RECORDINGS)
  }

  /**
   * The when is an expression without an else branch, so every OnboardingStep value needs a branch
   * here, and a new step won't compile until it gets a page.
   */
  fun page(step: OnboardingStep): OnboardingPage = when (step) {
    OnboardingStep.WELCOME -> OnboardingPage(
      title = "Welcome to GalroTra",
      summary = "Your leads, your calls and your daily targets in one place. This takes about a minute.",
      bullets = listOf(
        "Call your leads from your normal Phone app — GalroTra notices the calls by itself.",
        "Your office sees your progress live, so there is no daily report to fill in.",
        "Three pages to know: Today, Leads and Unique.",
      ),
    )
    OnboardingStep.TODAY -> OnboardingPage(
      title = "Today: your targets",
      summary = "See how the day is going at a glance. Your office sets the targets; the bars fill up as you call.",
      bullets = listOf(
        "Calls made — how many calls you have placed today.",
        "Talk time — total minutes you were actually on a call.",
        "Average call length — longer conversations convert better.",
        "People reached — different people you spoke to, not repeat calls.",
        "No target shown? Your office has not set one yet — your numbers still count.",
      ),
    )
    OnboardingStep.LEADS -> OnboardingPage(
      title = "Leads: who to call next",
      summary = "Every lead assigned to you, best first.",
      bullets = listOf(
        "Leads are ranked by score, so the most promising are on top.",
        "Open a lead to see the form answers they filled in (budget, course, timeline).",
        "Move a lead through stages — New, Contacted, Qualified, Demo, Admission, Converted or Lost.",
        "Add tags and notes, and set a follow-up so you get a reminder.",
        "A call you did not get through is marked Call Not Answered automatically.",
      ),
    )
    OnboardingStep.UNIQUE -> OnboardingPage(
      title = "Unique: numbers not in the CRM",
      summary = "Anyone you call or who calls you that is not yet a lead shows up here.",
      bullets = listOf(
        "Each number shows how many times you spoke and for how long.",
        "Tap Add to CRM to turn a number into a lead — it becomes yours, and your earlier calls link to it.",
        "Numbers already in the CRM never appear here, so nothing is counted twice.",
      ),
    )
    // Only the wording for the call-history step lives here; nothing in this object requests the
    // permission.
    OnboardingStep.PHONE_ACCESS -> OnboardingPage(
      title = "Allow call tracking",
      summary = "GalroTra needs to read your call history to log your calls and update your targets.",
      bullets = listOf(
        "We read only the number, time and length of calls.",
        "We never listen to calls or read your messages and contacts.",
        "Without this, nothing can be tracked — it is the one permission the app needs.",
      ),
    )
    // stepsFor lists this step only on API 33 and above, but page returns it whenever
    // NOTIFICATIONS is passed.
    OnboardingStep.NOTIFICATIONS -> OnboardingPage(
      title = "Allow reminders",
      summary = "So GalroTra can remind you when a follow-up is due, even when the app is closed.",
      bullets = listOf(
        "Only your own follow-ups and new-lead alerts.",
        "You can change this any time in your phone's app settings.",
      ),
    )
    // This is the last step in every list from stepsFor, and its text tells the user the step can
    // be skipped and allowed later from the Today page.
    OnboardingStep.RECORDINGS -> OnboardingPage(
      title = "Call recordings (optional)",
      summary = "If your office has switched on recording, your phone can send recordings of work calls to the office.",
      bullets = listOf(
        "Turn on auto-record in your Phone app. GalroTra then finds the recordings by itself.",
        "Only call recordings are read — never your music, voice notes or WhatsApp audio — and they go only to your office.",
        "Tapping Allow means you agree to this. You can skip now and allow it later from the Today page.",
      ),
    )
  }
}
