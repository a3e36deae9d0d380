/*
 * Builds the app's Material 3 theme from the ColorKt palette: a light colour scheme, three rounded
 * corner sizes and the default type scale. GalroTraTheme hands all three to MaterialTheme, so
 * composables inside it read them through MaterialTheme.colorScheme, shapes and typography.
 */
@file:JvmName("ThemeKt")

package `in`.galrotra.telecaller.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Light scheme only. Colour roles not set here keep the lightColorScheme defaults. surfaceVariant
 * equals background, and both outline roles share borderColor.
 */
private val GalroTraColors = lightColorScheme(
    primary = indigo,
    onPrimary = Color.White,
    primaryContainer = indigoSoft,
    onPrimaryContainer = indigo,

    secondary = accent,
    onSecondary = Color.White,
    secondaryContainer = accentSoft,
    onSecondaryContainer = textPrimary,

    background = background,
    onBackground = textPrimary,
    surface = surface,
    onSurface = textPrimary,
    surfaceVariant = background,
    onSurfaceVariant = textSecondary,

    error = danger,
    onError = Color.White,
    errorContainer = dangerSoft,
    onErrorContainer = danger,

    outline = borderColor,
    outlineVariant = borderColor,
)

/**
 * Only small, medium and large are set; extraSmall and extraLarge keep the Shapes constructor
 * defaults.
 */
private val GalroTraShapes = Shapes(
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(16.dp),
)

/**
 * Material 3 default type scale.
 */
val GalroTraTypography = Typography()

/**
 * Always passes the one light scheme, with no dark variant or dynamic colour, so the look stays
 * the same whether or not the system is in dark mode.
 */
@Composable
fun GalroTraTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = GalroTraColors,
        shapes = GalroTraShapes,
        typography = GalroTraTypography,
        content = content
    )
}
