package `in`.galrotra.telecaller.data

/**
 * What to do with an upload based on the HTTP response. Some codes mean the
 * FILE is settled (drop it), others mean the UPLOAD failed (keep the file and
 * retry later).
 */
enum class UploadOutcome {
    UPLOADED,      // 2xx, or 409
    UNSUPPORTED,   // 415 — unsupported format
    GAVE_UP,       // 413/404/410
    RETRY_NOT_FOUND,
    RETRY_FAILED,  // everything else — keep the file, retry later
    SKIP,
    NOT_SETTLED;

    companion object {
        /**
         * Unlisted codes, including 3xx and 5xx, yield RETRY_FAILED; 409 counts as uploaded.
         */
        fun fromHttp(code: Int): UploadOutcome = when (code) {
            in 200..299, 409 -> UPLOADED
            415 -> UNSUPPORTED
            // consumesFile drops the file for 404 and 410, not for 413 or 415.
            413, 404, 410 -> GAVE_UP
            else -> RETRY_FAILED
        }

        /** Whether the response settles the file so it can be dropped. */
        fun consumesFile(code: Int): Boolean =
            code in 200..299 || code == 409 || code == 404 || code == 410
    }
}
