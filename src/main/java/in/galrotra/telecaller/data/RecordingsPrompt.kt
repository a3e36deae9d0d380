package `in`.galrotra.telecaller.data

/**
 * The call-recordings prompt. It is needed while the office has enabled recordings, audio
 * access is not granted and no recordings folder has been chosen.
 */
object RecordingsPrompt {
    /**
     * Granting audio access or choosing a folder is each enough to hide the prompt.
     */
    fun needed(enabledByOffice: Boolean, audioAllowed: Boolean, folderChosen: Boolean): Boolean =
        enabledByOffice && !audioAllowed && !folderChosen
}
