package `in`.galrotra.telecaller.ui.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Whether the surrounding UI is in dealer mode. Defaults to false when nothing provides it.
 */
val LocalDealer: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }
