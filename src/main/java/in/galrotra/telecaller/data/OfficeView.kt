package `in`.galrotra.telecaller.data

/**
 * What the office sees for this telecaller today, compared with the phone's
 * own numbers.
 */
sealed interface OfficeView {
  /** The office numbers are up to date with the phone. */
  data object UpToDate : OfficeView

  /** The office is behind the phone: phone vs. office call counts. */
  data class Behind(val phoneCalls: Int, val officeCalls: Int) : OfficeView

  /** The office numbers are still catching up. */
  data object Loading : OfficeView

  /** Office view unavailable. */
  data object Unreachable : OfficeView
}
