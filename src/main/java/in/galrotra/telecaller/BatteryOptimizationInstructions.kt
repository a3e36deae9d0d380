/*
 * Picks the list of extra background-running steps to show for a phone brand. A single `when` over
 * the normalized brand string chooses one of four brand groups or a general fallback, and returns
 * a fixed list of instruction lines in display order.
 */
package `in`.galrotra.telecaller

import java.util.Locale

/**
 * Extra settings some phone brands need, beyond Android's own battery exemption, before the app
 * may sync in the background. The brand is matched case-insensitively against Build.MANUFACTURER.
 */
object BatteryOptimizationInstructions {

    /**
     * The brand is trimmed and lower-cased with Locale.US, so spacing or case from the system
     * makes no difference and a device locale with unusual case rules cannot change the match. An
     * empty or unlisted brand falls through to the general three steps.
     */
    fun forManufacturer(manufacturer: String): List<String> =
        when (manufacturer.trim().lowercase(Locale.US)) {
            "xiaomi", "redmi", "poco" -> listOf(
                "Open Settings › Apps › Manage apps › GalroTra.",
                "Turn on Autostart.",
                "Tap Battery saver and choose No restrictions.",
                "In the recent apps screen, long-press GalroTra and tap the lock icon.",
            )
            "oppo", "realme" -> listOf(
                "Open Settings › Apps › App management › GalroTra.",
                "Tap Battery usage and turn on Allow background activity and Allow auto launch.",
                "In the recent apps screen, tap the menu on GalroTra and choose Lock.",
            )
            "vivo" -> listOf(
                "Open Settings › Battery › Background power consumption management.",
                "Set GalroTra to Allow high background power consumption.",
                "Open Settings › Apps › Autostart and turn GalroTra on.",
            )
            "oneplus" -> listOf(
                "Open Settings › Apps › GalroTra › Battery.",
                "Choose Don't optimise (or Unrestricted).",
                "In the recent apps screen, tap the menu on GalroTra and choose Lock.",
            )
            else -> listOf(
                "Open Settings › Apps › GalroTra › Battery.",
                "Choose Unrestricted or Don't optimise.",
                "If your phone has its own battery saver or app manager, allow GalroTra to run in the background there too.",
            )
        }
}
