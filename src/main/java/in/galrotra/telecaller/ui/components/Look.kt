package `in`.galrotra.telecaller.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Visual treatment for an indicator: background colour, icon and icon tint.
 */
internal data class Look(
    val background: Color,
    val icon: ImageVector,
    val tint: Color,
)
