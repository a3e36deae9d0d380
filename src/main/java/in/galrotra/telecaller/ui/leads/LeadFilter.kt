/*
 * Lists the lead filter choices, pairing each constant with the readable text in its label, in
 * declaration order.
 */
package `in`.galrotra.telecaller.ui.leads

enum class LeadFilter(val label: String) {
    ALL("All Leads"),
    NEW("New Leads"),
    CONTACTED("Contacted"),
    CALL_NOT_ANSWERED("Call Not Answered"),
    QUALIFIED("Qualified"),
    DEMO_SCHEDULED("Demo Scheduled"),
    DEMO_DONE("Demo Done"),
    ADMISSION_PENDING("Admission Pending"),
    CONVERTED("Converted"),
    LOST("Lost"),
}
