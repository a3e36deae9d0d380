package `in`.galrotra.telecaller

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import `in`.galrotra.telecaller.data.RecordingFile
import `in`.galrotra.telecaller.data.RecordingMatcher
import `in`.galrotra.telecaller.data.RecordingPath

/**
 * Finds call-recording files to upload.
 *
 * Two discovery lanes, unioned (dedup by name+size+modified second so nothing ships twice):
 *
 *  1) MediaStore — audio in call-recording folders, readable when the audio
 *     permission is granted.
 *
 *  2) Office-picked SAF folder (the user-chosen recorder output folder).
 */
object RecordingSource {

    /** MediaStore date_modified is seconds, not millis. */
    private const val MILLIS_PER_SECOND = 1_000L

    /**
     * Android 13 (API 33) replaced broad storage reads with per-media permissions, so the audio
     * lane needs READ_MEDIA_AUDIO there and READ_EXTERNAL_STORAGE below it.
     */
    val AUDIO_PERMISSION: String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_AUDIO
        else
            Manifest.permission.READ_EXTERNAL_STORAGE

    fun hasAudioAccess(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, AUDIO_PERMISSION) ==
            PackageManager.PERMISSION_GRANTED

    internal fun pickedFolder(context: Context): DocumentFile? {
        val uri = RecordingPrefs.getFolderUri(context) ?: return null
        // A saved folder whose grant was revoked counts as no folder, so canRead then depends on
        // the audio permission alone.
        return DocumentFile.fromTreeUri(context, Uri.parse(uri))?.takeIf { it.canRead() }
    }

    fun canRead(context: Context): Boolean =
        hasAudioAccess(context) || pickedFolder(context) != null

    /** All audio files modified since cutoff from both lanes, deduplicated. */
    fun recentFiles(context: Context, cutoffMillis: Long): List<RecordingFile> {
        // Each lane is self-contained and must never block the other.
        val fromFolder = runCatching { fromPickedFolder(context, cutoffMillis) }.getOrDefault(emptyList())
        val fromStore = runCatching {
            if (hasAudioAccess(context)) fromMediaStore(context, cutoffMillis) else emptyList()
        }.getOrDefault(emptyList())
        // Folder files are kept as-is; store files already seen in the folder are dropped.
        val seen = fromFolder.map { key(it) }.toHashSet()
        // add returns false for any key already present, so this also drops repeats within the
        // MediaStore results, and the first occurrence wins.
        return fromFolder + fromStore.filter { seen.add(key(it)) }
    }

    private fun fromPickedFolder(context: Context, cutoffMillis: Long): List<RecordingFile> {
        val folder = pickedFolder(context) ?: return emptyList()

        return folder.listFiles()
            .filter { it.isFile && it.lastModified() >= cutoffMillis }
            .mapNotNull {
                val name = it.name ?: ""
                val mime = RecordingMatcher.audioMime(name, it.type) ?: return@mapNotNull null
                RecordingFile(it.uri.toString(), name, it.lastModified(), mime, it.length())
            }
    }

    private fun fromMediaStore(context: Context, cutoffMillis: Long): List<RecordingFile> {
        val collection: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // RELATIVE_PATH exists from Android 10 (API 29); earlier releases only expose DATA, so
        // isCallRecordingFolder receives either path form.
        val pathColumn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            MediaStore.Audio.Media.RELATIVE_PATH else MediaStore.Audio.Media.DATA
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE,
            pathColumn,
        )
        val files = mutableListOf<RecordingFile>()
        // DATE_MODIFIED is in seconds, so the cutoff is truncated: 12_345_678 ms becomes "12345",
        // which also admits files from earlier in that second.
        context.contentResolver.query(
            collection, projection,
            "${MediaStore.Audio.Media.DATE_MODIFIED} >= ?",
            arrayOf((cutoffMillis / MILLIS_PER_SECOND).toString()),
            "${MediaStore.Audio.Media.DATE_MODIFIED} DESC",
        )?.use { cursor ->
            val idIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            val nameIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
            val dateIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)
            val sizeIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
            val mimeIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)
            val pathIdx = cursor.getColumnIndexOrThrow(pathColumn)
            while (cursor.moveToNext()) {
                // The folder filter runs here rather than in the query because the path column
                // differs by release.
                if (!RecordingPath.isCallRecordingFolder(cursor.getString(pathIdx))) continue
                // Rows without a display name are skipped, since the name feeds both mime
                // detection and the dedup key.
                val name = cursor.getString(nameIdx) ?: continue
                val mime = RecordingMatcher.audioMime(name, cursor.getString(mimeIdx))
                    ?: continue
                files.add(
                    RecordingFile(
                        uri = ContentUris.withAppendedId(
                            collection, cursor.getLong(idIdx),
                        ).toString(),
                        name = name,
                        modifiedMillis = cursor.getLong(dateIdx) * MILLIS_PER_SECOND,
                        mime = mime,
                        sizeBytes = cursor.getLong(sizeIdx),
                    ),
                )
            }
        }
        return files
    }

    /** Same name, size and modified second is treated as the same file seen through both lanes. */
    private fun key(f: RecordingFile): String = "${f.name}|${f.sizeBytes}|${f.modifiedMillis / MILLIS_PER_SECOND}"
}
