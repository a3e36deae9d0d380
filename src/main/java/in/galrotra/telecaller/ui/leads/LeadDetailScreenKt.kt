package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.LeadTag
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.theme.BluePrimary
import `in`.galrotra.telecaller.ui.theme.BlueSoft
import `in`.galrotra.telecaller.ui.theme.Positive
import `in`.galrotra.telecaller.ui.theme.PositiveSoft
import `in`.galrotra.telecaller.ui.theme.Surface
import `in`.galrotra.telecaller.ui.theme.TextMuted
import `in`.galrotra.telecaller.ui.theme.TextPrimary
import `in`.galrotra.telecaller.ui.theme.TextSecondary

// Draws the lead information card: the header with the initial, name and phone, the tag row
// with its picker, the AI score, and the ad source pills.
@Composable
private fun LeadInfoCard(
    lead: TelecallerLead,
    availableTags: List<LeadTag>,
    tagBusy: Boolean,
    onAddExistingTag: (LeadTag) -> Unit,
    onCreateNewTag: (String) -> Unit,
    onRemoveTag: (LeadTag) -> Unit,
) {
    // remember keeps these values across recompositions but not across configuration changes.
    var showTagPicker by remember { mutableStateOf(false) }
    var newTagText by remember { mutableStateOf("") }
    // The picker matches tags by id rather than name, so a tag can be offered again if its name
    // matches a linked one but its id differs. The set is rebuilt on every recomposition, so it
    // follows changes to lead.tags.
    val linkedIds = lead.tags.map { it.id }.toSet()

    Column(
        Modifier
            .fillMaxWidth()
            .background(Surface)
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Box(
                Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(BlueSoft),
                contentAlignment = Alignment.Center,
            ) {
                // Shows the uppercased first character of the name, or "?" when the name is empty.
                Text(
                    lead.name.firstOrNull()?.uppercase() ?: "?",
                    color = BluePrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // weight(1f) gives this column the remaining width, so the score column keeps its
            // natural size at the end.
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(
                    lead.name,
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                lead.phone?.let {
                    Text(it, color = TextSecondary, style = MaterialTheme.typography.bodyMedium)
                }

                // Tags scroll sideways instead of wrapping, so the header height stays fixed
                // however many tags there are.
                Row(
                    Modifier
                        .padding(top = 8.dp)
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // While tagBusy is true, chip removal and the add button are both disabled.
                    // The button shows "Saving…" instead.
                    lead.tags.forEach { tag ->
                        TagChip(tag, { onRemoveTag(tag) }, !tagBusy)
                    }
                    Box(contentAlignment = Alignment.TopStart) {
                        // Opening the picker clears any text left from an earlier dismissal.
                        OutlinedButton(
                            onClick = {
                                showTagPicker = true
                                newTagText = ""
                            },
                            enabled = !tagBusy,
                        ) {
                            Text(if (tagBusy) "Saving…" else "+ Add tag")
                        }
                        DropdownMenu(
                            expanded = showTagPicker,
                            onDismissRequest = { showTagPicker = false },
                        ) {
                            availableTags.filter { it.id !in linkedIds }.forEach { tag ->
                                DropdownMenuItem(
                                    text = { Text(tag.name) },
                                    onClick = { onAddExistingTag(tag); showTagPicker = false },
                                )
                            }
                            // The divider only appears when at least one unlinked tag is listed
                            // above it. This avoids a stray line when every tag is already linked
                            // or none exist.
                            if (availableTags.any { it.id !in linkedIds }) HorizontalDivider()
                            Row(
                                Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                OutlinedTextField(
                                    value = newTagText,
                                    onValueChange = { newTagText = it },
                                    modifier = Modifier.width(140.dp),
                                    placeholder = { Text("New tag") },
                                    singleLine = true,
                                )
                                // Enabled only for non-blank input, but the text is passed as
                                // typed, untrimmed. The field is cleared and the menu closed after
                                // the callback runs.
                                IconButton(
                                    onClick = {
                                        onCreateNewTag(newTagText)
                                        newTagText = ""
                                        showTagPicker = false
                                    },
                                    enabled = newTagText.isNotBlank(),
                                ) { Text("+") }
                            }
                        }
                    }
                }
            }

            // Copying the value into a local val lets the null check smart-cast it to a non-null
            // value inside the block.
            val aiScore = lead.aiScore
            if (aiScore != null) {
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        "Lead Score",
                        color = TextMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        "$aiScore 🔥",
                        color = TextPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // Thresholds are inclusive. For example, 80 gives High, 45 gives Medium and 44
                    // gives Low. All three levels use the same colours.
                    val intent = when {
                        aiScore >= 75 -> "High Intent"
                        aiScore >= 45 -> "Medium Intent"
                        else -> "Low Intent"
                    }
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(PositiveSoft)
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                    ) {
                        Text(
                            intent,
                            color = Positive,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }

        // The source row appears only if at least one of the two names is present. The Meta Ads
        // pill always comes first.
        if (lead.campaignName != null || lead.adName != null) {
            Row(
                Modifier
                    .padding(top = 12.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                SourcePill("∞ Meta Ads")
                lead.campaignName?.let { SourcePill(it) }
                lead.adName?.let { SourcePill(it) }
            }
        }
    }
}
