/*
 * Exposes a book table, a per-day pages-read table and one JPEG cover file per book id through an
 * Android ContentProvider. Every entry point first runs the URI through the shared UriMatcher.
 * Book routes become SQL by adding an id or state condition to the caller's selection. Cover
 * routes resolve to a file through getCoverFile, and the analytics route reads a separate table.
 * The helper created in onCreate backs all database work; inserts, and deletes or updates that
 * change rows, notify booksUri, while progress updates also add pages to today's analytics row and
 * notify analyticsUri.
 */
package name.bralarel.liferlist.data

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import name.bralarel.liferlist.copyArray
import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.max

class LiferListContentProvider: ContentProvider() {

    companion object {
        /**
         * Route codes handed to the matcher; each value is distinct so the when and if chains
         * below can tell the routes apart.
         */
        private val uriCodes = object {
            val booksCode = 1
            val bookIdCode = 2
            val readCode = 3
            val unreadCode = 4
            val inProgressCode = 5
            val coverCode = 6
            val analyticsCode = 7
        }

        /**
         * Unknown URIs match as UriMatcher.NO_MATCH, so they fall through to the else branches.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        init {
            with(uriMatcher) {
                // All routes share the authority name.bralarel.liferlist, so a URI under any other
                // authority gets NO_MATCH.
                addURI("name.bralarel.liferlist", "books", uriCodes.booksCode)
                // The # wildcard matches only digits, so books/read, books/unread and
                // books/inProgress never match this id route, and books/5 yields pathSegments[1]
                // == "5".
                addURI("name.bralarel.liferlist", "books/#", uriCodes.bookIdCode)
                addURI("name.bralarel.liferlist", "books/read", uriCodes.readCode)
                addURI("name.bralarel.liferlist", "books/unread", uriCodes.unreadCode)
                addURI("name.bralarel.liferlist", "books/inProgress", uriCodes.inProgressCode)
                // For books/cover/12 the pathSegments are [books, cover, 12], which getCoverFile
                // reads at index 2.
                addURI("name.bralarel.liferlist", "books/cover/#", uriCodes.coverCode)
                addURI("name.bralarel.liferlist", "analytics", uriCodes.analyticsCode)
            }
        }
    }

    /**
     * Null until onCreate runs; through the safe calls below, delete and update then give 0 and
     * query gives null.
     */
    private var databaseHelper: BookDatabaseHelper? = null

    /**
     * Maps the standard openFile mode strings to ParcelFileDescriptor flags: every write mode also
     * sets MODE_CREATE, "w" and "wt" truncate like "rwt", "wa" appends, and any other string
     * throws IllegalArgumentException.
     */
    private fun parseMode(mode: String): Int {
        return when(mode) {
            "r" -> android.os.ParcelFileDescriptor.MODE_READ_ONLY
            "w", "wt" -> android.os.ParcelFileDescriptor.MODE_WRITE_ONLY or
                    android.os.ParcelFileDescriptor.MODE_CREATE or
                    android.os.ParcelFileDescriptor.MODE_TRUNCATE
            "wa" -> android.os.ParcelFileDescriptor.MODE_WRITE_ONLY or
                    android.os.ParcelFileDescriptor.MODE_CREATE or
                    android.os.ParcelFileDescriptor.MODE_APPEND
            "rw" -> android.os.ParcelFileDescriptor.MODE_READ_WRITE or
                    android.os.ParcelFileDescriptor.MODE_CREATE
            "rwt" -> android.os.ParcelFileDescriptor.MODE_READ_WRITE or
                    android.os.ParcelFileDescriptor.MODE_CREATE or
                    android.os.ParcelFileDescriptor.MODE_TRUNCATE
            else -> throw IllegalArgumentException("Invalid mode: $mode")
        }
    }

    /**
     * Resolves a cover URI to <filesDir>/<id>.jpg, so books/cover/12 maps to 12.jpg; any other URI
     * throws FileNotFoundException. The file does not need to exist for this to return.
     */
    @Throws(FileNotFoundException::class)
    fun getCoverFile(uri: Uri): File {
        if (uriMatcher.match(uri) != uriCodes.coverCode) {
            throw FileNotFoundException()
        }
        return File(context!!.filesDir, "${uri.pathSegments[2]}.jpg")
    }

    /**
     * Builds a WHERE clause from the route, then deletes from the books table; a cover route
     * deletes the file instead and returns 1 or 0 by whether File.delete succeeded, without
     * notifying anyone.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        assert(databaseHelper != null)
        val code = uriMatcher.match(uri)

        val whereClause: String?
        val whereArgs: Array<String>?
        if (code == uriCodes.booksCode) {
            // The plain books route uses the caller's selection unchanged, and
            // SQLiteDatabase.delete with a null clause removes every row.
            whereClause = selection
            whereArgs = selectionArgs?.copyArray()
        } else if (code == uriCodes.bookIdCode) {
            // The route condition is ANDed after the caller's selection, so its ? comes last and
            // the id is appended as the last argument: selection "title=?" with args ["Dune"] on
            // books/5 gives "(title=?) and <idColumn>=?" with ["Dune", "5"]. The parentheses keep
            // an OR in the caller's selection from escaping the route condition.
            whereClause = if (selection == null) {
                "${BookDatabaseHelper.idColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.idColumn}=?"
            }
            whereArgs = (selectionArgs ?: arrayOf<String>()).copyArray()
                .plus(uri.pathSegments[1])
        } else if (code == uriCodes.unreadCode) {
            // Same pattern with the state column; the state constant is bound as a string
            // argument.
            whereClause = if (selection == null) {
                "${BookDatabaseHelper.stateColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.stateColumn}=?"
            }
            whereArgs = (selectionArgs ?: arrayOf<String>()).copyArray()
                .plus(BookDatabaseHelper.stateUnread.toString())
        } else if (code == uriCodes.inProgressCode) {
            whereClause = if (selection == null) {
                "${BookDatabaseHelper.stateColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.stateColumn}=?"
            }
            whereArgs = (selectionArgs ?: arrayOf<String>()).copyArray()
                .plus(BookDatabaseHelper.stateInProgress.toString())
        } else if (code == uriCodes.readCode) {
            whereClause = if (selection == null) {
                "${BookDatabaseHelper.stateColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.stateColumn}=?"
            }
            whereArgs = (selectionArgs ?: arrayOf<String>()).copyArray()
                .plus(BookDatabaseHelper.stateRead.toString())
        } else if (code == uriCodes.coverCode) {
            val file = getCoverFile(uri)
            return if (file.delete()) 1 else 0
        } else if (code == uriCodes.analyticsCode) {
            throw UnsupportedOperationException("Can not update this uri")
        } else {
            throw UnsupportedOperationException("Unknown URI")
        }

        val db = databaseHelper?.writableDatabase
        // With no helper the count is 0, so nothing is notified.
        val res = db?.delete(BookDatabaseHelper.tableName, whereClause, whereArgs) ?: 0
        if (res > 0) {
            // booksUri is notified whichever book route was used, but only when at least one row
            // was removed.
            context!!.contentResolver.notifyChange(BookContract.companion.booksUri, null)
        }
        return res
    }
    /**
     * Returns dir or item book types for the table routes and the platform MIME type for the jpg
     * extension for covers; unknown URIs throw instead of returning null.
     */
    override fun getType(uri: Uri): String? {
        return when(uriMatcher.match(uri)) {
            uriCodes.booksCode -> "vnd.android.cursor.dir/book"
            uriCodes.bookIdCode -> "vnd.android.cursor.item/book"
            uriCodes.unreadCode -> "vnd.android.cursor.dir/book"
            uriCodes.inProgressCode -> "vnd.android.cursor.dir/book"
            uriCodes.readCode -> "vnd.android.cursor.dir/book"
            uriCodes.coverCode -> MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")
            uriCodes.analyticsCode -> "vnd.android.cursor.dir/analytics"
            else -> throw UnsupportedOperationException("Unknown URI")
        }
    }

    /**
     * Each book route removes any caller id, filters the keys with retainKeys, and returns null
     * when nothing is left; the routes then differ in where the state comes from.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        assert(databaseHelper != null)
        assert(databaseHelper?.writableDatabase != null)
        if (values == null) {
            return null
        }

        val code = uriMatcher.match(uri)

        // On books and books/#, the caller may set stateColumn; it defaults to stateUnread when
        // absent.
        if (code == uriCodes.booksCode) {
            values.remove(BookDatabaseHelper.idColumn)
            values.retainKeys(BookContract.bookProjection.plus(BookDatabaseHelper.stateColumn))
            if (values.size() == 0) {
                return null
            }
            if (values.get(BookDatabaseHelper.stateColumn) == null) {
                values.put(BookDatabaseHelper.stateColumn, BookDatabaseHelper.stateUnread)
            }
        } else if(code == uriCodes.bookIdCode) {
            values.remove(BookDatabaseHelper.idColumn)
            values.retainKeys(BookContract.bookProjection.plus(BookDatabaseHelper.stateColumn))
            if (values.size() == 0) {
                return null
            }
            // books/# inserts with the id taken from the URI, so books/42 writes id 42; any id the
            // caller put in values was removed above.
            values.put(BookDatabaseHelper.idColumn, uri.pathSegments[1].toLong())
            if (values.get(BookDatabaseHelper.stateColumn) == null) {
                values.put(BookDatabaseHelper.stateColumn, BookDatabaseHelper.stateUnread)
            }
        } else if(code == uriCodes.readCode) {
            values.remove(BookDatabaseHelper.idColumn)
            // The URI's state is put after filtering and overrides any caller state, so books/read
            // always inserts stateRead.
            values.retainKeys(BookContract.bookProjection)
            if (values.size() == 0) {
                return null
            }
            values.put(BookDatabaseHelper.stateColumn, BookDatabaseHelper.stateRead)
        } else if(code == uriCodes.unreadCode) {
            values.remove(BookDatabaseHelper.idColumn)
            values.retainKeys(BookContract.bookProjection)
            if (values.size() == 0) {
                return null
            }
            values.put(BookDatabaseHelper.stateColumn, BookDatabaseHelper.stateUnread)
        } else if(code == uriCodes.inProgressCode) {
            values.remove(BookDatabaseHelper.idColumn)
            values.retainKeys(BookContract.bookProjection)
            if (values.size() == 0) {
                return null
            }
            values.put(BookDatabaseHelper.stateColumn, BookDatabaseHelper.stateInProgress)
        } else if(code == uriCodes.coverCode) {
            throw UnsupportedOperationException("Can not update file here")
        } else if(code == uriCodes.analyticsCode) {
            throw UnsupportedOperationException("Can not update this uri")
        } else {
            throw UnsupportedOperationException("Unknown URI")
        }

        // A new book in stateInProgress first resets every existing stateInProgress row to
        // stateUnread, so the inserted row is the only one in that state.
        if (values.getAsInteger(BookDatabaseHelper.stateColumn) == BookDatabaseHelper.stateInProgress) {
            databaseHelper?.writableDatabase?.update(
                BookDatabaseHelper.tableName,
                ContentValues().putInt(
                    BookDatabaseHelper.stateColumn,
                    BookDatabaseHelper.stateUnread
                ),
                "${BookDatabaseHelper.stateColumn}=?",
                arrayOf(BookDatabaseHelper.stateInProgress.toString())
            )
        }

        // Missing progress defaults to 0 and missing page count to 1; these are added after the
        // filter, so they apply on every book route.
        if (values.get(BookDatabaseHelper.progressColumn) == null) {
            values.put(BookDatabaseHelper.progressColumn, 0)
        }

        if (values.get(BookDatabaseHelper.pageCountColumn) == null) {
            values.put(BookDatabaseHelper.pageCountColumn, 1)
        }

        // The new row id goes to buildBookUri; SQLiteDatabase.insert reports a failed insert as
        // -1, and a missing helper gives 0.
        val res = databaseHelper?.writableDatabase?.insert(BookDatabaseHelper.tableName, null, values) ?: 0L
        // booksUri is notified unconditionally once the insert has been attempted.
        context!!.contentResolver.notifyChange(BookContract.companion.booksUri, null)

        return BookContract.companion.buildBookUri(res)
    }

    /**
     * Only constructs the helper and reports success; every data method depends on this having
     * run.
     */
    override fun onCreate(): Boolean {
        databaseHelper = BookDatabaseHelper(context!!)
        return true
    }

    /**
     * Works only for cover URIs. getCoverFile runs before parseMode, so a non-cover URI fails with
     * FileNotFoundException before a bad mode is reported; opening an absent cover in "r" mode
     * also throws FileNotFoundException from ParcelFileDescriptor.open.
     */
    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        return ParcelFileDescriptor.open(getCoverFile(uri), parseMode(mode))
    }

    /**
     * Each book route restricts the columns, adds its route condition to the selection and
     * registers the cursor for notifications on the requested URI; covers and analytics are
     * handled separately.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        assert(databaseHelper != null)
        assert(databaseHelper?.readableDatabase != null)
        val code = uriMatcher.match(uri)

        return if (code == uriCodes.booksCode) {
            // Requested columns are intersected with bookProjection, dropping unknown ones and
            // duplicates while keeping the caller's order; a null projection means all of
            // bookProjection.
            val projection = (projection ?: BookContract.bookProjection)
                .intersect(BookContract.bookProjection.toSet()).toTypedArray()
            databaseHelper
                ?.readableDatabase
                ?.query(BookDatabaseHelper.tableName, projection, selection, selectionArgs, null, null, sortOrder)
                ?.also { it.setNotificationUri(context!!.contentResolver, uri) }
        } else if(code == uriCodes.bookIdCode) {
            val projection = (projection ?: BookContract.bookProjection)
                .intersect(BookContract.bookProjection.toSet()).toTypedArray()
            // A null or empty selection gives only the route condition; otherwise the caller's
            // selection is wrapped in parentheses and ANDed with it, and the route value is
            // appended last to the arguments.
            val selection = if (selection.isNullOrEmpty()) {
                "${BookDatabaseHelper.idColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.idColumn}=?"
            }
            val selectionArgs = (selectionArgs ?: arrayOf<String>()).copyArray().plus(uri.pathSegments[1])
            databaseHelper
                ?.readableDatabase
                ?.query(BookDatabaseHelper.tableName, projection, selection, selectionArgs, null, null, sortOrder)
                ?.also { it.setNotificationUri(context!!.contentResolver, uri) }
        } else if(code == uriCodes.readCode) {
            val projection = (projection ?: BookContract.bookProjection)
                .intersect(BookContract.bookProjection.toSet()).toTypedArray()
            val selection = if (selection.isNullOrEmpty()) {
                "${BookDatabaseHelper.stateColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.stateColumn}=?"
            }
            val selectionArgs = (selectionArgs ?: arrayOf<String>()).copyArray().plus(BookDatabaseHelper.stateRead.toString())
            databaseHelper
                ?.readableDatabase
                ?.query(BookDatabaseHelper.tableName, projection, selection, selectionArgs, null, null, sortOrder)
                ?.also { it.setNotificationUri(context!!.contentResolver, uri) }
        } else if(code == uriCodes.unreadCode) {
            val projection = (projection ?: BookContract.bookProjection)
                .intersect(BookContract.bookProjection.toSet()).toTypedArray()
            val selection = if (selection.isNullOrEmpty()) {
                "${BookDatabaseHelper.stateColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.stateColumn}=?"
            }
            val selectionArgs = (selectionArgs ?: arrayOf<String>()).copyArray().plus(BookDatabaseHelper.stateUnread.toString())
            databaseHelper
                ?.readableDatabase
                ?.query(BookDatabaseHelper.tableName, projection, selection, selectionArgs, null, null, sortOrder)
                ?.also { it.setNotificationUri(context!!.contentResolver, uri) }
        } else if(code == uriCodes.inProgressCode) {
            val projection = (projection ?: BookContract.bookProjection)
                .intersect(BookContract.bookProjection.toSet()).toTypedArray()
            val selection = if (selection.isNullOrEmpty()) {
                "${BookDatabaseHelper.stateColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.stateColumn}=?"
            }
            val selectionArgs = (selectionArgs ?: arrayOf<String>()).copyArray().plus(BookDatabaseHelper.stateInProgress.toString())
            databaseHelper
                ?.readableDatabase
                ?.query(BookDatabaseHelper.tableName, projection, selection, selectionArgs, null, null, sortOrder)
                ?.also { it.setNotificationUri(context!!.contentResolver, uri) }
        } else if(code == uriCodes.coverCode) {
            val file = getCoverFile(uri)
            // Only DISPLAY_NAME and SIZE are served; other requested columns are dropped, and a
            // null projection asks for both.
            val projection = (projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
                .filter { it == OpenableColumns.DISPLAY_NAME || it == OpenableColumns.SIZE }
                .toTypedArray()
            // The single row holds the file name, e.g. 12.jpg, and File.length(), which is 0 when
            // the file is absent; this cursor is not registered for change notifications.
            val row = Array<Any?>(projection.size) {null}
            projection.forEachIndexed { index, col ->
                if (OpenableColumns.DISPLAY_NAME == col) {
                    row[index] = file.name
                } else if(OpenableColumns.SIZE == col) {
                    row[index] = file.length()
                }
            }
            MatrixCursor(projection, 1)
                .apply { addRow(row) }

        } else if(code == uriCodes.analyticsCode) {
            val whereClause: String
            val whereArgs: Array<String>
            // A caller's selection, when given, replaces the default window entirely, and its
            // arguments are passed through.
            if (selection.isNullOrEmpty()) {
                // Without a selection, return the last 14 days starting from the local day start
                val tzOffset = TimeZone.getDefault().getOffset(Date().getTime())
                // Adding the zone offset before truncating to whole days makes the key follow the
                // local calendar day: at 23:30 UTC with an offset of +1 hour the sum falls at
                // 00:30 of the next UTC day and truncates to that day's midnight.
                val dayTs = ((Date().time + tzOffset)/24/60/60/1000)*1000*60*60*24
                // The key is handled as a UTC instant, so subtracting 14 days moves it by whole
                // 24-hour days and the cutoff lines up with day keys that update writes with the
                // same formula.
                val date = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                date.time = Date(dayTs)
                date.add(Calendar.DAY_OF_MONTH, -14)
                
                whereClause = "${BookDatabaseHelper.dayColumn} >= ?"
                // The cutoff is passed as its millisecond value in a string; rows for today and
                // the 14 earlier days pass the >= test.
                whereArgs = arrayOf<String>(date.time.time.toString())
            } else {
                whereClause = selection ?: ""
                whereArgs = (selectionArgs ?: arrayOf<String>()).copyArray()
            }
            // The caller's projection goes to the analytics table unfiltered, so null selects
            // every column.
            databaseHelper
                ?.readableDatabase
                ?.query(
                    BookDatabaseHelper.analyticsTable, 
                    projection, 
                    whereClause, 
                    whereArgs, 
                    null, 
                    null, 
                    sortOrder
                )
                ?.also { it.setNotificationUri(context!!.contentResolver, uri) }
        } else {
            throw UnsupportedOperationException("Unknown URI")
        }
    }

    /**
     * Filters values the same way on every route and builds the WHERE clause as delete does. Two
     * side steps then run before the main update: keeping a single in-progress book and logging
     * pages read to the analytics table.
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        assert(databaseHelper != null)
        assert(databaseHelper?.readableDatabase != null)
        if (values == null) {
            return 0
        }
        // No route forces a state here: the URI's state only narrows which rows match, while any
        // state in values is what gets written.
        values.remove(BookDatabaseHelper.idColumn)
        values.retainKeys(BookContract.bookProjection.plus(BookDatabaseHelper.stateColumn))
        // Returning 0 here skips both side steps, even for a route that would otherwise throw,
        // such as an unknown URI.
        if (values.size() == 0) {
            return 0
        }

        val code = uriMatcher.match(uri)

        val whereClause: String?
        val whereArgs: Array<String>?

        if (code == uriCodes.booksCode) {
            // A null selection on this route matches and updates every book.
            whereClause = selection
            whereArgs = selectionArgs?.copyArray()
        } else if(code == uriCodes.bookIdCode) {
            whereClause = if (selection == null) {
                "${BookDatabaseHelper.idColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.idColumn}=?"
            }
            whereArgs = (selectionArgs ?: arrayOf<String>()).copyArray()
                .plus(uri.pathSegments[1])
        } else if(code == uriCodes.unreadCode) {
            whereClause = if (selection == null) {
                "${BookDatabaseHelper.stateColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.stateColumn}=?"
            }
            whereArgs = (selectionArgs ?: arrayOf<String>()).copyArray()
                .plus(BookDatabaseHelper.stateUnread.toString())
        } else if(code == uriCodes.inProgressCode) {
            whereClause = if (selection == null) {
                "${BookDatabaseHelper.stateColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.stateColumn}=?"
            }
            whereArgs = (selectionArgs ?: arrayOf<String>()).copyArray()
                .plus(BookDatabaseHelper.stateInProgress.toString())
        } else if(code == uriCodes.readCode) {
            whereClause = if (selection == null) {
                "${BookDatabaseHelper.stateColumn}=?"
            } else {
                "($selection) and ${BookDatabaseHelper.stateColumn}=?"
            }
            whereArgs = (selectionArgs ?: arrayOf<String>()).copyArray()
                .plus(BookDatabaseHelper.stateRead.toString())
        } else if(code == uriCodes.coverCode) {
            throw UnsupportedOperationException("Can not update file here")
        } else if(code == uriCodes.analyticsCode) {
            throw UnsupportedOperationException("Can not update this uri")
        } else {
            throw UnsupportedOperationException("Unknown URI")
        }

        if (values.getAsInteger(BookDatabaseHelper.stateColumn) == BookDatabaseHelper.stateInProgress) {
            // Counts the rows the WHERE clause matches. For example, with books/7 and book 3
            // currently in progress, the count is 1, book 3 is reset to stateUnread, and the main
            // update then sets book 7.
            val cur = databaseHelper?.writableDatabase?.query(
                BookDatabaseHelper.tableName,
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
            ) 
            val count = cur?.count ?: 0
            cur?.close()
            // Setting stateInProgress is refused when the selection matches more than one book.
            // Otherwise every row now in stateInProgress is reset to stateUnread before the main
            // update runs, which leaves at most one row in that state.
            if (count > 1) {
                throw IllegalArgumentException("Can't be more then one books in progress")
            }

            databaseHelper?.writableDatabase?.update(
                BookDatabaseHelper.tableName,
                ContentValues().putInt(
                    BookDatabaseHelper.stateColumn,
                    BookDatabaseHelper.stateUnread
                ),
                "${BookDatabaseHelper.stateColumn}=?",
                arrayOf(BookDatabaseHelper.stateInProgress.toString())
            )
        }
        
        // This block must run before the main update below: it reads the stored progress that
        // the update is about to overwrite.
        if(values.containsKey(BookContract.progressColumn)) {
            // Reads the stored progress of each matched row; a missing helper gives an empty
            // MatrixCursor, so the branch below sees no rows.
            var cur: Cursor = databaseHelper?.writableDatabase?.query(
                BookDatabaseHelper.tableName,
                arrayOf(BookContract.progressColumn),
                whereClause,
                whereArgs,
                null,
                null,
                null
            ) ?: MatrixCursor(arrayOf(BookContract.progressColumn))

            if (cur.count > 0) {
                // Sum of pages advanced over all affected books
                var countRead = 0
                cur.moveToFirst()
                while(!cur.isAfterLast) {
                    // Only forward movement counts: stored 40 and new 55 add 15, while stored 60
                    // and new 55 add 0 instead of -5.
                    countRead += max(values.getAsInteger(BookContract.progressColumn) - cur.getInt(0), 0)
                    cur.moveToNext()
                }
                cur.close()

                // Local day start, used as the analytics day key
                val tzOffset = TimeZone.getDefault().getOffset(Date().getTime())
                // Same day-key formula as the default analytics query, so the row written here
                // falls inside its window.
                val dt = ((System.currentTimeMillis() + tzOffset)/24/60/60/1000)*1000*60*60*24
                cur = databaseHelper?.writableDatabase?.query(
                    BookDatabaseHelper.analyticsTable,
                    arrayOf(BookDatabaseHelper.pagesCountColumn),
                    "${BookDatabaseHelper.dayColumn} = ?",
                    arrayOf(dt.toString()),
                    null,
                    null,
                    null
                ) ?: MatrixCursor(arrayOf(BookDatabaseHelper.pagesCountColumn))

                // Keeps one row per day: the first progress change of a day inserts it with
                // countRead, and later ones add countRead to the stored count, e.g. 20 stored plus
                // 15 gives 35.
                if (cur.count == 0) {
                    databaseHelper?.writableDatabase?.insert(
                        BookDatabaseHelper.analyticsTable,
                        null,
                        ContentValues()
                            .putLong(BookDatabaseHelper.dayColumn, dt)
                            .putInt(BookDatabaseHelper.pagesCountColumn, countRead)
                    )
                } else {
                    cur.moveToFirst()
                    databaseHelper?.writableDatabase?.update(
                        BookDatabaseHelper.analyticsTable,
                        ContentValues().putInt(
                            BookDatabaseHelper.pagesCountColumn,
                            countRead + cur.getInt(0)
                        ),
                        "${BookDatabaseHelper.dayColumn} = ?",
                        arrayOf(dt.toString())
                    )
                }


                cur.close()
                // analyticsUri is notified whenever at least one book matched, even when countRead
                // is 0.
                context!!.contentResolver.notifyChange(BookContract.companion.analyticsUri, null)
            } else {
                // With no matched books, no analytics row is written and nothing is notified.
                cur.close()
            }
        }

        val db = databaseHelper?.writableDatabase
        // The main update uses the filtered values and the same WHERE clause as the side steps;
        // booksUri is notified only when rows changed.
        val res = db?.update(BookDatabaseHelper.tableName, values, whereClause, whereArgs) ?: 0
        if (res > 0) {
            context!!.contentResolver.notifyChange(BookContract.companion.booksUri, null)
        }
        return res
    }
}
