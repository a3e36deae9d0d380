package `in`.galrotra.telecaller.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * A data class, so palettes with equal colours compare equal, as stageHot and stageCallNotAnswered
 * do.
 */
data class StagePalette(val background: Color, val text: Color)
