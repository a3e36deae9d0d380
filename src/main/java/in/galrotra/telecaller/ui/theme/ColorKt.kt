@file:JvmName("ColorKt")

package `in`.galrotra.telecaller.ui.theme

import androidx.compose.ui.graphics.Color

// Base palette
val bluePrimary = Color(0xFF1A2160)
val bluePrimaryDark = Color(0xFF12173F)
val blueSoft = Color(0xFFE7E8F2)

val background = Color(0xFFF5F7FB)
val surface = Color(0xFFFFFFFF)
val borderColor = Color(0xFFE7EAF3)

val accent = Color(0xFFF5A623)
val accentSoft = Color(0xFFFEF6E7)

val positive = Color(0xFF12A150)
val positiveSoft = Color(0xFFE5F7EC)

val danger = Color(0xFFE8484A)
val dangerSoft = Color(0xFFFCEAEA)

// Warm accents and muted text used by the Today tiles and the lead search field
val orangeSoft = Color(0xFFFFF1E0)
val secondaryICG = Color(0xFFE07B00)
val warmTerracotta = Color(0xFFC8553D)
val warmTerracottaSoft = Color(0xFFFBEAE5)

// Typography colors
val textPrimary = Color(0xFF14213D)
val textSecondary = Color(0xFF4C5670)
val textMuted = Color(0xFF8891A8)
val onSurfaceMuted = textMuted

// Aliases for the base palette
val indigo = bluePrimary
val indigoDark = bluePrimaryDark
val indigoSoft = blueSoft

// Stage chips: soft background + text colour per lead stage
val stageNew = StagePalette(Color(0xFFE3F5E9), Color(0xFF1D9A4C))
val stageContacted = StagePalette(Color(0xFFE7F0FF), Color(0xFF2E6FEF))
val stageDemoScheduled = StagePalette(Color(0xFFFFF4DE), Color(0xFFB4790A))
val stageDemoDone = StagePalette(Color(0xFFEFEAFB), Color(0xFF7A4FD1))
/**
 * Same colour values as positiveSoft and positive, so enrolled chips match positive status
 * colours.
 */
val stageEnrolled = StagePalette(positiveSoft, positive)
val stageLost = StagePalette(Color(0xFFF1F2F6), Color(0xFF6B7185))
val stageCallNotAnswered = StagePalette(Color(0xFFFDEAEA), Color(0xFFD64545))
val stageQualified = StagePalette(Color(0xFFE0F4F7), Color(0xFF0E8A9E))
val stageAdmissionPending = StagePalette(Color(0xFFFFF0E3), Color(0xFFC25E00))
/**
 * Identical to stageCallNotAnswered; the two stages render the same chip.
 */
val stageHot = StagePalette(Color(0xFFFDEAEA), Color(0xFFD64545))
