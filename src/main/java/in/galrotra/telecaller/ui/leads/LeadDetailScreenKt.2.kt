package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.textMuted

/**
 * Emits the input row first, then exactly one of a spinner, an empty message or the notes.
 */
private fun LazyListScope.notesTab(
    state: LeadDetailUiState,
    lead: TelecallerLead,
    noteText: String,
    onNoteTextChange: (String) -> Unit,
    vm: LeadDetailViewModel
) {
    item {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = noteText,
                onValueChange = onNoteTextChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text("Add a note") }
            )
            // Disabled while a save runs, so one note can't be sent twice. The text goes to
            // addNote before the field clears, and clearing doesn't wait for the save.
            Button(
                onClick = {
                    // Save the note for this lead, then clear the input
                    vm.addNote(lead.id, noteText)
                    onNoteTextChange("")
                },
                enabled = noteText.isNotBlank() && !state.savingNote,
                colors = ButtonDefaults.buttonColors(containerColor = bluePrimary)
            ) { Icon(Icons.Default.Send, null) }
        }
    }
    when {
        // Loading is checked before emptiness, so the spinner shows instead of "No notes yet"
        // during a fetch. Note ids must be unique, since the lazy list throws on duplicate keys.
        state.notesLoading -> item { Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
        state.notes.isEmpty() -> item { Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { Text("No notes yet", color = textMuted) } }
        else -> items(state.notes, key = { it.id }) { note ->
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
            ) {
                // A note with no author name shows "Unknown".
                Text(note.createdByName ?: "Unknown", style = MaterialTheme.typography.labelMedium, color = textMuted)
                Text(note.content, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
