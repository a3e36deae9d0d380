package `in`.galrotra.telecaller.ui.components

/** States of the top-of-page banner. */
enum class BannerState { HEALTHY, PERMISSION_MISSING, SYNC_STALE }
