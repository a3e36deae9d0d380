package `in`.galrotra.telecaller.ui.components

/**
 * An overdue lead to notify about. [phone] may be missing.
 */
data class OverdueNotification(
    val leadId: String,
    val name: String,
    val phone: String?,
)
