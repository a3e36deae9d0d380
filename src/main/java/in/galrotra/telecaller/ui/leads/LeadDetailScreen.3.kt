package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.LeadTag
import `in`.galrotra.telecaller.ui.theme.surface
import `in`.galrotra.telecaller.ui.theme.textSecondary

@Composable
private fun TagChip(tag: LeadTag, onRemove: () -> Unit, enabled: Boolean) {
    // Falls back to the secondary text color when the tag's color string can't be parsed.
    val color = try {
        Color(android.graphics.Color.parseColor(tag.color))
    } catch (e: Exception) {
        textSecondary
    }
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(start = 10.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            tag.name,
            color = color,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
        IconButton(
            onClick = onRemove,
            enabled = enabled,
            modifier = Modifier.size(20.dp).padding(start = 4.dp),
        ) {
            Text("×", color = color, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
private fun SourcePill(text: String) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(surface)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        Text(text, color = textSecondary, style = MaterialTheme.typography.labelSmall)
    }
}
