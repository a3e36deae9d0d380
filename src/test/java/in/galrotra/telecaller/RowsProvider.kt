package `in`.galrotra.telecaller

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CallLog.Calls
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.android.controller.ContentProviderController

/**
 * Rows for one authority that Robolectric's phone lacks: the call log, MediaStore or a documents
 * folder. It honours a selection of "column op ?" clauses joined by AND. A document's own uri gives
 * its row; the children uri (and every other table) gives all rows.
 */
class RowsProvider : ContentProvider() {
    val rows = CopyOnWriteArrayList<Map<String, Any?>>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val clauses = selection.orEmpty().split(Regex("(?i)\\s+and\\s+")).filter { it.isNotBlank() }.mapIndexed { i, c ->
            val (column, op) = Regex("""^\s*(\w+)\s*(>=|<=|<|>|=)\s*\?\s*$""").find(c)!!.destructured
            Triple(column, op, args!![i].toLong())
        }
        fun Map<String, Any?>.kept() =
            this["document_id"].let { it == null || it == uri.lastPathSegment || uri.lastPathSegment == "children" } &&
                clauses.all { (column, op, v) ->
                    val x = (getValue(column) as Number).toLong()
                    when (op) { ">=" -> x >= v; "<=" -> x <= v; "<" -> x < v; ">" -> x > v; else -> x == v }
                }
        return MatrixCursor(projection).apply { rows.filter { it.kept() }.forEach { row -> addRow(projection!!.map { row[it] }) } }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** Serves [authority] on the phone from a new [RowsProvider] that holds [rows]. */
fun rowsProvider(authority: String, vararg rows: Map<String, Any?>) =
    RowsProvider().apply { this.rows += rows; ContentProviderController.of(this).create(authority) }

/** One row of the phone's call log, in the CallLog.Calls columns CallLogReader reads. */
fun logRow(id: Long, number: String, date: Long, duration: Long, type: Int): Map<String, Any?> =
    mapOf(Calls._ID to id, Calls.NUMBER to number, Calls.DATE to date, Calls.DURATION to duration, Calls.TYPE to type)
