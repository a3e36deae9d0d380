/*
 * Draws one collapsible card per call group: a header with the group name and a summary line, and,
 * when expanded, one row per call. The expanded flag is not stored here; the caller holds it and
 * must flip it inside onToggle, because tapping the card only calls that lambda. Each call row
 * shows a direction icon, the time of day, the duration and a sync icon. Below that, it adds a
 * recording-status line only when the office setting is on and a status exists for that call's log
 * id.
 */
package `in`.galrotra.telecaller.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.CallMissed
import androidx.compose.material.icons.filled.CallReceived
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.RecordingPrefs
import `in`.galrotra.telecaller.data.CallGroup
import `in`.galrotra.telecaller.data.CallItem
import `in`.galrotra.telecaller.ui.formatDuration
import `in`.galrotra.telecaller.ui.formatTalkTime
import `in`.galrotra.telecaller.ui.theme.borderColor
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.positive
import `in`.galrotra.telecaller.ui.theme.surface
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A group of calls shown as one card, collapsible down to individual call rows. */
@Composable
fun CallGroupRow(group: CallGroup, expanded: Boolean, onToggle: () -> Unit, modifier: Modifier = Modifier) {
    // Modifier order matters here. The 4dp vertical padding comes before clip, so it is spacing
    // outside the card. The clip comes before the background and clickable, so the fill and the
    // tap ripple stay rounded. The final 14dp padding comes after clickable, so taps on the inner
    // margin still toggle the card.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(surface)
            .border(1.dp, borderColor, RoundedCornerShape(12.dp))
            .clickable(onClick = onToggle)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight makes the text column take all leftover width, which pins the expand icon
            // to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(group.displayName, style = MaterialTheme.typography.titleMedium)
                // With callCount 3 and a null subtitle this gives "3 calls · " +
                // formatTalkTime(total) + " talk time". A subtitle adds one more " · "-separated
                // part at the end.
                val sub = buildString {
                    append(if (group.callCount == 1) "1 call" else "${group.callCount} calls")
                    append(" · ").append(formatTalkTime(group.totalTalkTimeSec)).append(" talk time")
                    group.subtitle?.let { append(" · ").append(it) }
                }
                Text(sub, color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            Icon(
                imageVector = if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = if (expanded) "Collapse" else "Expand",
                tint = textMuted,
            )
        }
        // The divider and rows are only shown while expanded is true, and they animate in and out
        // as the caller's state changes.
        AnimatedVisibility(visible = expanded) {
            Column {
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = borderColor,
                )
                // Every call is composed eagerly, in the order of group.calls.
                group.calls.forEach { call -> CallDetailRow(call) }
            }
        }
    }
}

@Composable
private fun CallDetailRow(call: CallItem) {
    Column {
        CallDetailMain(call)
        val context = LocalContext.current
        // Recording-status line, only when the office has turned recording on.
        if (RecordingPrefs.isEnabledByOffice(context)) {
            // A null status means no line is added for this call.
            val recordingStatus = RecordingPrefs.statusTextForLogId(context, call.record.deviceCallLogId)
            if (recordingStatus != null) {
                Text(recordingStatus, color = textMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
private fun CallDetailMain(call: CallItem) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Only "incoming", "outgoing" and "unknown" get their own icons. Any other string,
        // including "missed", falls through to the missed-call icon.
        val icon = when (call.record.direction) {
            "incoming" -> Icons.Filled.CallReceived
            "outgoing" -> Icons.Filled.CallMade
            "unknown" -> Icons.Filled.Call
            else -> Icons.Filled.CallMissed
        }
        // Tint rules: "missed" is always danger. Otherwise, any positive duration is positive and
        // zero is muted, so an outgoing call of 0 seconds shows muted.
        Icon(
            imageVector = icon,
            contentDescription = call.record.direction,
            tint = if (call.record.direction == "missed") danger else if (call.record.durationSec > 0) positive else textMuted,
        )
        // Shows only the time of day, not the date, in the device's default time zone. The weight
        // pushes the duration and sync icon to the right.
        Text(timeFormat.format(Date(call.record.occurredAtMillis)), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text(formatDuration(call.record.durationSec), color = textSecondary, style = MaterialTheme.typography.bodyMedium)
        // The synced value is nullable. A null draws no icon at all, which keeps the three cases
        // distinct.
        when (call.synced) {
            true -> Icon(Icons.Filled.CloudDone, contentDescription = "Sent to the office", tint = positive)
            false -> Icon(Icons.Filled.CloudQueue, contentDescription = "Not sent yet", tint = textMuted)
            null -> {}
        }
    }
}

/**
 * A single formatter is shared by every row. Locale.US keeps the AM/PM marker in English, so 15:05
 * renders as "3:05 PM".
 */
private val timeFormat = SimpleDateFormat("h:mm a", Locale.US)
