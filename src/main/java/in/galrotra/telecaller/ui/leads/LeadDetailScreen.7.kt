package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.CallRecord
import `in`.galrotra.telecaller.CallTypeMapper
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.theme.textMuted

// Renders each form response as a question/answer row; blank answers show a dash.
private fun LazyListScope.formResponseTab(lead: TelecallerLead) {
    if (lead.formResponses.isEmpty()) {
        item { Text("No form responses yet.", color = Color.Gray, modifier = Modifier.padding(16.dp)) }
    } else {
        // Destructuring takes the first component as the question and the second as the answer, so
        // swapping that order in the element type swaps the columns.
        items(lead.formResponses) { (question, answer) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both columns take weight 1f, so question and answer each get half the row width
                // and long text wraps inside its half instead of pushing the other column off
                // screen.
                Text(question, modifier = Modifier.weight(1f), color = textMuted, style = MaterialTheme.typography.bodySmall)
                Text(
                    answer.ifBlank { "—" },
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

// Lists each call as "<call type> · <duration>s".
private fun LazyListScope.activityTab(callHistory: List<CallRecord>) {
    // An empty history yields one placeholder item, so the tab never renders blank.
    if (callHistory.isEmpty()) {
        item { Text("No calls recorded.", color = Color.Gray, modifier = Modifier.padding(16.dp)) }
    } else {
        items(callHistory) { record ->
            val typeLabel = CallTypeMapper.label(record.direction)
            // The duration is printed as raw seconds, so 125 shows as "125s", not minutes.
            Text(
                "$typeLabel · ${record.durationSec}s",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
