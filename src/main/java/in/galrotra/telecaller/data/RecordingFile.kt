/*
 * Describes one recording file: URI, name, modified time, MIME type, size.
 */
package `in`.galrotra.telecaller.data

data class RecordingFile(
    val uri: String,
    val name: String,
    val modifiedMillis: Long,
    val mime: String?,
    val sizeBytes: Long = 0,
)
