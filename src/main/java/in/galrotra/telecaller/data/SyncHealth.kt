package `in`.galrotra.telecaller.data

/** Compares the office's count of calls made with the phone's outgoing call count. */
object SyncHealth {
    fun compare(phoneOutgoing: Int?, officeCallsMade: Int?, officeFailed: Boolean): OfficeView =
        when {
            // A failed check is unreachable even while an older office count is still shown.
            officeFailed -> OfficeView.Unreachable
            officeCallsMade == null || phoneOutgoing == null -> OfficeView.Loading
            // Phone 12 against office 10 gives Behind(12, 10); equal counts are UpToDate.
            phoneOutgoing > officeCallsMade -> OfficeView.Behind(
                phoneOutgoing,
                officeCallsMade,
            )
            else -> OfficeView.UpToDate
        }
}
