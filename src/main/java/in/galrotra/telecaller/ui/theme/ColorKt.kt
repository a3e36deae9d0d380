@file:JvmName("ColorKt")

package `in`.galrotra.telecaller.ui.theme

import androidx.compose.ui.graphics.Color

// Base palette
val BluePrimary = Color(0xFF1A2160)
val BluePrimaryDark = Color(0xFF12173F)
val BlueSoft = Color(0xFFE7E8F2)

val Background = Color(0xFFF5F7FB)
val Surface = Color(0xFFFFFFFF)
val BorderColor = Color(0xFFE7EAF3)

val Accent = Color(0xFFF5A623)
val AccentSoft = Color(0xFFFEF6E7)

val Positive = Color(0xFF12A150)
val PositiveSoft = Color(0xFFE5F7EC)

val Danger = Color(0xFFE8484A)
val DangerSoft = Color(0xFFFCEAEA)

// Typography colors
val TextPrimary = Color(0xFF14213D)
val TextSecondary = Color(0xFF4C5670)
val TextMuted = Color(0xFF8891A8)

// Aliases for the base palette
val Indigo = BluePrimary
/**
 * IndigoLight resolves to the darker BluePrimaryDark, not to a lighter tint.
 */
val IndigoLight = BluePrimaryDark
val IndigoSoft = BlueSoft

// Stage chips: soft background + text colour per lead stage
val StageNew = StagePalette(Color(0xFFE3F5E9), Color(0xFF1D9A4C))
val StageContacted = StagePalette(Color(0xFFE7F0FF), Color(0xFF2E6FEF))
val StageDemoScheduled = StagePalette(Color(0xFFFFF4DE), Color(0xFFB4790A))
val StageDemoDone = StagePalette(Color(0xFFEFEAFB), Color(0xFF7A4FD1))
/**
 * Same colour values as PositiveSoft and Positive, so enrolled chips match positive status
 * colours.
 */
val StageEnrolled = StagePalette(Color(0xFFE5F7EC), Color(0xFF12A150))
val StageLost = StagePalette(Color(0xFFF1F2F6), Color(0xFF6B7185))
val StageCallNotAnswered = StagePalette(Color(0xFFFDEAEA), Color(0xFFD64545))
val StageQualified = StagePalette(Color(0xFFE0F4F7), Color(0xFF0E8A9E))
val StageAdmissionPending = StagePalette(Color(0xFFFFF0E3), Color(0xFFC25E00))
/**
 * Identical to StageCallNotAnswered; the two stages render the same chip.
 */
val StageHot = StagePalette(Color(0xFFFDEAEA), Color(0xFFD64545))
