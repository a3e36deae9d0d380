package `in`.galrotra.telecaller.ui.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.CallFilter

/** Direction chips (null = all), a connected-only chip and a search field; each change is a new [CallFilter]. */
@Composable
fun FilterBar(filter: CallFilter, onChange: (CallFilter) -> Unit, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            listOf(null to "All", "outgoing" to "Outgoing", "incoming" to "Incoming", "missed" to "Missed")
                .forEach { (direction, label) ->
                    FilterChip(
                        selected = filter.direction == direction,
                        onClick = { onChange(filter.copy(direction = direction)) },
                        label = { Text(label) },
                    )
                }
            FilterChip(
                selected = filter.connectedOnly,
                onClick = { onChange(filter.copy(connectedOnly = !filter.connectedOnly)) },
                label = { Text("Connected") },
            )
        }
        OutlinedTextField(
            value = filter.query,
            onValueChange = { onChange(filter.copy(query = it)) },
            placeholder = { Text("Search name or number") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        )
    }
}
