package `in`.galrotra.telecaller.ui.leads

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.TelecallerLead
import java.util.Calendar

private fun readStage(state: MutableState<LeadStage>): LeadStage {
    return state.value
}

internal fun readText(state: MutableState<String>): String {
    return state.value
}

internal fun readVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writeVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readNote(state: MutableState<String>): String {
    return state.value
}

internal fun readFollowUpDate(state: MutableState<Calendar?>): Calendar? {
    return state.value
}

internal fun readFollowUpTime(state: MutableState<Pair<Int, Int>?>): Pair<Int, Int>? {
    return state.value
}

private fun readDateLabel(state: MutableState<String>): String {
    return state.value
}

internal fun readSelected(state: MutableIntState): Int {
    return state.intValue
}

private fun readExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writeExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callLead(lead: TelecallerLead, context: Context) {
    val phone = lead.phone
    // Without a phone number, no dialer is opened.
    if (phone == null) return
    val intent = Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone))
    context.startActivity(intent)
}

private fun openFollowUpPicker(
    context: Context,
    pre: MutableIntState,
    date: MutableState<Calendar?>,
    time: MutableState<Pair<Int, Int>?>
) {
    // Sets pre to 0 before a custom date is chosen.
    writeSelected(pre, 0)
    val existing = readFollowUpDate(date) ?: Calendar.getInstance()
    val year: Int = existing.get(Calendar.YEAR)
    val month: Int = existing.get(Calendar.MONTH)
    val dayOfMonth: Int = existing.get(Calendar.DAY_OF_MONTH)
    val datePickerDialog = DatePickerDialog(
        context,
        { datePicker, year, month, dayOfMonth ->
            val newDate = Calendar.getInstance()
            // Only year, month and day are set, so newDate keeps the current clock time; the
            // chosen hour and minute are stored separately in time.
            newDate.set(year, month, dayOfMonth)
            writeFollowUpDate(date, newDate)
            val existingTime = Calendar.getInstance()
            val currentTime = readFollowUpTime(time)
            // Defaults to the previously chosen time, else the current time, on a 12-hour clock.
            val timePickerDialog = TimePickerDialog(
                context,
                { tp, hour, min ->
                    writeFollowUpTime(time, Pair(hour, min))
                },
                (currentTime?.first) ?: existingTime.get(Calendar.HOUR_OF_DAY),
                (currentTime?.second) ?: existingTime.get(Calendar.MINUTE),
                false
            )
            // The time dialog opens only after a date is picked. Cancelling it leaves the new date
            // stored and the earlier time unchanged.
            timePickerDialog.show()
        },
        year,
        month,
        dayOfMonth
    )
    // Days before today are disabled; today stays selectable.
    datePickerDialog.getDatePicker().setMinDate(java.lang.System.currentTimeMillis())
    datePickerDialog.show()
}

// wa.me links take the number as digits only
internal fun openWhatsApp(lead: TelecallerLead, context: Context) {
    val phone = lead.phone
    if (phone == null) return
    // Drops '+', spaces and punctuation, so "+1 (555) 010-2000" becomes "15550102000".
    val digits = phone.filter { c -> c.isDigit() }
    if (digits == null) return
    // If no app can open the link, the exception is swallowed and nothing happens.
    try {
        val intent = Intent("android.intent.action.VIEW", Uri.parse("https://wa.me/" + digits))
        context.startActivity(intent)
    } catch (_: Exception) {
    }
}
