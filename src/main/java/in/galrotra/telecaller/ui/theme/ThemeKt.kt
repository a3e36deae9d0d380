@file:JvmName("ThemeKt")

package `in`.galrotra.telecaller.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Light scheme only. Colour roles not set here keep the lightColorScheme defaults. surfaceVariant
 * equals background, and both outline roles share BorderColor.
 */
private val GalroTraColors = lightColorScheme(
    primary = Indigo,
    onPrimary = Color.White,
    primaryContainer = IndigoSoft,
    onPrimaryContainer = Indigo,

    secondary = Accent,
    onSecondary = Color.White,
    secondaryContainer = AccentSoft,
    onSecondaryContainer = TextPrimary,

    background = Background,
    onBackground = TextPrimary,
    surface = Surface,
    onSurface = TextPrimary,
    surfaceVariant = Background,
    onSurfaceVariant = TextSecondary,

    error = Danger,
    onError = Color.White,
    errorContainer = DangerSoft,
    onErrorContainer = Danger,

    outline = BorderColor,
    outlineVariant = BorderColor,
)

/**
 * extraSmall and extraLarge are not set, so they keep the Material 3 defaults.
 */
private val GalroTraShapes = Shapes(
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(16.dp),
)

/**
 * Wrap screens in this so Material components use the scheme, shapes and typography above.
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
