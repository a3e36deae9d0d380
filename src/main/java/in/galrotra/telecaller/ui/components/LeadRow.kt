/*
 * Draws one lead as a tappable card in a list and maps each lead stage to its chip colours.
 * LeadRow reads the stage palette through the palette extension and reads LocalDealer to pick the
 * stage label wording from StageLabels. The caller passes in the due-date text and the overdue
 * flag, and the click is forwarded unchanged. No state is kept between recompositions.
 */
package `in`.galrotra.telecaller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.LeadStage
import `in`.galrotra.telecaller.data.StageLabels
import `in`.galrotra.telecaller.data.TelecallerLead
import `in`.galrotra.telecaller.ui.theme.StagePalette
import `in`.galrotra.telecaller.ui.theme.blueSoft
import `in`.galrotra.telecaller.ui.theme.bluePrimary
import `in`.galrotra.telecaller.ui.theme.borderColor
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.stageAdmissionPending
import `in`.galrotra.telecaller.ui.theme.stageCallNotAnswered
import `in`.galrotra.telecaller.ui.theme.stageContacted
import `in`.galrotra.telecaller.ui.theme.stageDemoDone
import `in`.galrotra.telecaller.ui.theme.stageDemoScheduled
import `in`.galrotra.telecaller.ui.theme.stageEnrolled
import `in`.galrotra.telecaller.ui.theme.stageLost
import `in`.galrotra.telecaller.ui.theme.stageNew
import `in`.galrotra.telecaller.ui.theme.stageQualified
import `in`.galrotra.telecaller.ui.theme.surface
import `in`.galrotra.telecaller.ui.theme.textMuted
import `in`.galrotra.telecaller.ui.theme.textPrimary

/** Stage chip palette: background/text colour pair for each lead stage. */
fun LeadStage.palette(): StagePalette = when (this) {
    // The when has no else branch, so it must cover every stage, and a new stage value needs a
    // branch here before this compiles.
    LeadStage.NEW -> stageNew
    LeadStage.CONTACTED -> stageContacted
    LeadStage.CALL_NOT_ANSWERED -> stageCallNotAnswered
    LeadStage.QUALIFIED -> stageQualified
    LeadStage.DEMO_SCHEDULED -> stageDemoScheduled
    LeadStage.DEMO_DONE -> stageDemoDone
    LeadStage.ADMISSION_PENDING -> stageAdmissionPending
    LeadStage.ENROLLED -> stageEnrolled
    LeadStage.LOST -> stageLost
}

/**
 * A single lead rendered as a tappable card row: avatar initial, name, optional
 * due-date label, course interest, campaign/ad source, up to two tags, coloured
 * stage chip + optional AI-score badge, and a trailing chevron.
 */
@Composable
fun LeadRow(
    lead: TelecallerLead,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    dueLabel: String? = null,
    dueIsOverdue: Boolean = false,
) {
    val palette = lead.stage.palette()
    // This value only chooses the stage chip wording passed to StageLabels.label below.
    val isDealer = LocalDealer.current
    // One shape is shared so the clip and the border follow the same rounded outline.
    val shape = RoundedCornerShape(12.dp)
    // Modifier order matters here: clipping before background rounds the fill, and clickable comes
    // before padding so the padded area is also tappable and the ripple stays inside the rounded
    // clip.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(surface)
            .border(1.dp, borderColor, shape)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar circle with the contact initial.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(blueSoft),
            contentAlignment = Alignment.Center,
        ) {
            // An empty name falls back to "?"; a name like "asha" shows "A".
            Text(
                lead.name.firstOrNull()?.uppercase() ?: "?",
                style = MaterialTheme.typography.titleMedium,
                color = bluePrimary,
                fontWeight = FontWeight.Bold,
            )
        }
        // weight(1f) gives this column all leftover width, which pushes the score, stage chip and
        // chevron to the row's end.
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(
                lead.name,
                style = MaterialTheme.typography.titleMedium,
                color = textPrimary,
                fontWeight = FontWeight.SemiBold,
            )
            // A null dueLabel hides the line entirely, and dueIsOverdue only switches its colour
            // from bluePrimary to danger.
            dueLabel?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelMedium,
                    color = if (dueIsOverdue) danger else bluePrimary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            lead.courseInterest?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = textMuted)
            }
            // The source line is shown if either field is present, joining whichever are non-null;
            // campaign "Spring" with no ad gives "∞ Spring", and both give "∞ Spring · <ad>".
            if (lead.campaignName != null || lead.adName != null) {
                Text(
                    "∞ " + listOfNotNull(lead.campaignName, lead.adName).joinToString(" · "),
                    style = MaterialTheme.typography.labelSmall,
                    color = bluePrimary,
                )
            }
            if (lead.tags.isNotEmpty()) {
                Row(Modifier.padding(top = 2.dp)) {
                    // At most the first two tags get chips, in list order.
                    lead.tags.take(2).forEach { tag ->
                        // Unparseable tag colours fall back to the muted text colour.
                        val tagColor = try {
                            Color(android.graphics.Color.parseColor(tag.color))
                        } catch (e: Exception) {
                            textMuted
                        }
                        // The 999.dp corner radius makes a pill, and the background is the tag
                        // colour at 15% alpha under text in the full colour.
                        Box(
                            Modifier
                                .padding(end = 4.dp)
                                .clip(RoundedCornerShape(999.dp))
                                .background(tagColor.copy(alpha = 0.15f))
                                .padding(horizontal = 6.dp, vertical = 1.dp),
                        ) {
                            Text(tag.name, style = MaterialTheme.typography.labelSmall, color = tagColor)
                        }
                    }
                    // The count covers only the hidden tags; five tags show two chips plus "+3".
                    if (lead.tags.size > 2) {
                        Text("+${lead.tags.size - 2}", style = MaterialTheme.typography.labelSmall, color = textMuted)
                    }
                }
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            // A null aiScore hides the badge, leaving only the stage chip in this column.
            lead.aiScore?.let {
                Text("$it 🔥", style = MaterialTheme.typography.titleMedium, color = textPrimary, fontWeight = FontWeight.Bold)
            }
            Box(
                Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(palette.background)
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            ) {
                Text(
                    StageLabels.label(lead.stage, isDealer),
                    style = MaterialTheme.typography.labelSmall,
                    color = palette.text,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // A null contentDescription leaves the chevron out of accessibility announcements, and the
        // click belongs to the whole row rather than the icon.
        Icon(
            Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = textMuted,
            modifier = Modifier.padding(start = 4.dp),
        )
    }
}
