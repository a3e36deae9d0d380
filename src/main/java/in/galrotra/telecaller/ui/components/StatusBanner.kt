/*
 * Shows a full-width, tappable warning row when the phone's reporting state needs attention, and
 * nothing when it is healthy. The state picks between two looks: permission-missing gets danger
 * colours and a permission message, and any other non-healthy state gets the soft accent and a
 * "not heard from" message. Tapping anywhere on the row calls the supplied callback.
 */
package `in`.galrotra.telecaller.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.ui.theme.accentSoft
import `in`.galrotra.telecaller.ui.theme.danger
import `in`.galrotra.telecaller.ui.theme.dangerSoft
import `in`.galrotra.telecaller.ui.theme.textPrimary

/**
 * Banner telling whether this phone is reliably reporting, in plain language.
 *
 * Renders nothing when [state] is [BannerState.HEALTHY]; tapping a rendered banner
 * invokes [onOpenStatus].
 */
@Composable
fun StatusBanner(state: BannerState, onOpenStatus: () -> Unit) {
    // Returning before the Row means nothing is emitted, so a healthy phone leaves no gap.
    if (state == BannerState.HEALTHY) return

    // Only PERMISSION_MISSING counts as an error; any other non-healthy state shares the accent
    // colours and second message.
    val isError = state == BannerState.PERMISSION_MISSING
    val background = if (isError) dangerSoft else accentSoft
    val contentColor = if (isError) danger else textPrimary

    val message = if (isError) {
        "Call log permission is off — nothing is being recorded."
    } else {
        "The office has not heard from this phone recently."
    }

    // Modifier order matters: the vertical padding sits outside the clip as an untinted margin,
    // the clip before background and clickable rounds both the fill and the ripple, and the last
    // padding is inner spacing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .clickable { onOpenStatus() }
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Null description marks the icon as decorative, since the text carries the meaning.
        Icon(
            imageVector = Icons.Filled.Warning,
            contentDescription = null,
            tint = contentColor,
        )
        // weight(1f) gives the text all remaining width, pinning the chevron to the right edge.
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 10.dp),
        )
        // The chevron stays textPrimary in both states.
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = "Open status",
            tint = textPrimary,
        )
    }
}
