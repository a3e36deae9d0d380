package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds no state of its own. The caller owns the picked date and time and the busy and scheduled
 * flags, and handles all three actions.
 */
@Composable
private fun NextFollowUpCard(
    lead: TelecallerLead,
    followUpDate: Calendar?,
    followUpTime: Pair<Int, Int>?,
    busy: Boolean,
    scheduled: Boolean,
    onPickDate: () -> Unit,
    onPickTime: () -> Unit,
    onSchedule: () -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = blueSoft),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.CalendarMonth, null, modifier = Modifier.size(18.dp), tint = bluePrimary)
                // Weight lets the text take the spare width and pushes the edit icon to the end.
                Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
                    Text("Next Follow-up", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    // Shows the follow-up already saved on the lead, not the pending picks below.
                    // It uses the device time zone and fixed US month names, and shows "None
                    // scheduled" when no time is stored.
                    Text(
                        lead.nextFollowUpAtMillis
                            ?.let { SimpleDateFormat("d MMM yyyy, h:mm a", Locale.US).format(Date(it)) }
                            ?: "None scheduled",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                IconButton(onClick = onPickDate) {
                    Icon(Icons.Filled.Edit, null)
                }
            }
            Row(
                modifier = Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedButton(onClick = onPickDate, enabled = !busy) {
                    Text(followUpDate?.let { SimpleDateFormat("d MMM yyyy", Locale.US).format(it.time) } ?: "Select Date")
                }
                OutlinedButton(onClick = onPickTime, enabled = !busy) {
                    // Prints first:second zero-padded in 24-hour form, so (9, 5) shows "09:05".
                    Text(followUpTime?.let { "%02d:%02d".format(it.first, it.second) } ?: "Select Time")
                }
                // Scheduling needs both a date and a time, and is blocked while busy.
                Button(
                    enabled = followUpDate != null && followUpTime != null && !busy,
                    onClick = onSchedule,
                    colors = ButtonDefaults.buttonColors(containerColor = bluePrimary),
                ) {
                    // The label follows the caller's scheduled flag, not whether the lead has a
                    // stored follow-up.
                    Text(if (scheduled) "Reschedule" else "Schedule")
                }
            }
        }
    }
}
