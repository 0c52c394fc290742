/*
 * Runs the app's content provider through the Robolectric resolver to pin its contract. A book's
 * state follows the path it goes through: books, unread, read, inProgress, or a single book by id.
 * Queries, updates and deletes add that path's condition to the caller's selection, and inserts
 * stamp the path's state and defaults. At most one book is in progress, rises in progress are
 * summed per day into analytics, and cover URIs serve files with OpenableColumns metadata. Each
 * test starts with an empty database, so row ids begin at 1.
 */
package name.bralarel.liferlist.data

import android.content.ContentValues
import android.net.Uri
import android.provider.OpenableColumns
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiferListContentProviderTest {
  private val resolver = RuntimeEnvironment.getApplication().contentResolver
  private val contract = BookContract.companion

  /**
   * Values for a book with a derived author, plus any int columns given as pairs, such as a state
   * or a page count.
   */
  private fun book(name: String, vararg extra: Pair<String, Int>) = ContentValues().apply {
    put(BookContract.authorColumn, "Author of $name")
    put(BookContract.nameColumn, name)
    extra.forEach { put(it.first, it.second) }
  }

  /**
   * Queries with all columns and the caller's selection, args and sort, then reads one column as
   * strings until moveToNext fails. use closes the cursor.
   */
  private fun column(uri: Uri, column: String, selection: String? = null, vararg args: String, sortOrder: String? = null): List<String> =
    resolver.query(uri, null, selection, arrayOf(*args), sortOrder)!!.use { cursor ->
      generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndex(column)) else null }.toList()
    }

  private fun names(uri: Uri, selection: String? = null, vararg args: String, sortOrder: String? = null) =
    column(uri, BookContract.nameColumn, selection, *args, sortOrder = sortOrder)

  /**
   * single fails unless the default analytics query returns exactly one day's row.
   */
  private fun pagesReadToday() = column(contract.analyticsUri, BookContract.pagesCountColumn).single().toInt()

  @Test
  fun insertPutsEachPathsStateAndDefaults() {
    // A plain insert through books gets id 1, progress 0 and a page count of 1.
    val uri = resolver.insert(contract.booksUri, book("Plain"))!!
    assertEquals(contract.buildBookUri(1), uri)
    assertEquals(listOf("0"), column(uri, BookContract.progressColumn))
    assertEquals(listOf("1"), column(uri, BookContract.pageCountColumn))
    // Inserting at a book-id URI keeps that id, so 7 comes back as the last path segment.
    assertEquals("7", resolver.insert(contract.buildBookUri(7), book("ById"))!!.lastPathSegment)
    // The read path overrides the given state, so this book is stored as read even though the
    // values ask for unread.
    resolver.insert(contract.readBooksUri, book("Read", BookDatabaseHelper.stateColumn to BookDatabaseHelper.stateUnread))
    resolver.insert(contract.unreadBooksUri, book("Unread"))
    // Through the plain books path, a given state is kept.
    resolver.insert(contract.booksUri, book("Reading", BookDatabaseHelper.stateColumn to BookDatabaseHelper.stateInProgress))

    // Ids 1, 7 and 9 are unread, whether by default or by path, and they are listed in id order.
    assertEquals(listOf("Plain", "ById", "Unread"), names(contract.unreadBooksUri))
    assertEquals(listOf("Read"), names(contract.readBooksUri))
    assertEquals(listOf("Reading"), names(contract.inProgressBooksUri))
    // Nothing of a book left after the filter, or only the state that the path puts back itself.
    assertNull(resolver.insert(contract.booksUri, ContentValues().apply { put("imageId", 3) }))
    assertNull(resolver.insert(contract.readBooksUri, ContentValues().apply { put(BookDatabaseHelper.stateColumn, 1) }))
  }

  @Test
  fun onlyOneBookIsInProgress() {
    // A second in-progress insert sends the first book back to unread.
    resolver.insert(contract.inProgressBooksUri, book("First"))
    resolver.insert(contract.inProgressBooksUri, book("Second"))
    assertEquals(listOf("Second"), names(contract.inProgressBooksUri))
    assertEquals(listOf("First"), names(contract.unreadBooksUri))

    val first = contract.buildBookUri(1)
    // Putting book 1 in progress counts one row and again demotes the other book.
    assertEquals(1, resolver.update(first, contract.putInProgressState(ContentValues()), null, null))
    assertEquals(listOf("First"), names(contract.inProgressBooksUri))
    assertEquals(listOf("Second"), names(contract.unreadBooksUri))
    try {
      // Through the whole books path the update would reach both books at once, so the provider
      // throws IllegalArgumentException.
      resolver.update(contract.booksUri, contract.putInProgressState(ContentValues()), null, null)
      throw AssertionError("two books were put in progress")
    } catch (expected: IllegalArgumentException) {
    }
  }

  @Test
  fun queryAndUpdateAddTheirPathToTheSelection() {
    resolver.insert(contract.unreadBooksUri, book("A"))
    resolver.insert(contract.unreadBooksUri, book("B"))
    resolver.insert(contract.readBooksUri, book("C"))
    val author = "${BookContract.authorColumn}=?"

    // With no path condition, all books come back in id order: A, B, C.
    assertEquals(listOf("A", "B", "C"), names(contract.booksUri))
    assertEquals(listOf("B"), names(contract.booksUri, author, "Author of B"))
    // A caller's sort order replaces the default id order.
    assertEquals(listOf("C", "B", "A"), names(contract.booksUri, sortOrder = "${BookContract.nameColumn} desc"))
    assertEquals(listOf("B"), names(contract.buildBookUri(2)))
    // Book 2 is B, and the author condition names A. Both conditions must hold, so nothing
    // matches.
    assertEquals(listOf<String>(), names(contract.buildBookUri(2), author, "Author of A"))
    // A is unread, so the read path plus A's author yields nothing.
    assertEquals(listOf<String>(), names(contract.readBooksUri, author, "Author of A"))
    assertEquals(listOf("A"), names(contract.unreadBooksUri, author, "Author of A"))
    // Asking for name and state returns only name, because state is stripped from the projection.
    assertArrayEquals(arrayOf(BookContract.nameColumn), resolver.query(contract.booksUri,
      arrayOf(BookContract.nameColumn, BookDatabaseHelper.stateColumn), null, null, null)!!.columnNames)

    val renamed = ContentValues().apply { put(BookContract.nameColumn, "Z") }
    // Updates are limited the same way: 0 rows through read for A, 1 through unread, and the read
    // path alone renames C.
    assertEquals(0, resolver.update(contract.readBooksUri, renamed, author, arrayOf("Author of A")))
    assertEquals(1, resolver.update(contract.unreadBooksUri, renamed, author, arrayOf("Author of A")))
    assertEquals(1, resolver.update(contract.readBooksUri, renamed, null, null))
    // A and C both now read Z.
    assertEquals(listOf("Z", "B", "Z"), names(contract.booksUri))
    // A key outside the allowed columns is dropped, leaving nothing to write, so 0 rows are
    // updated rather than an error.
    assertEquals(0, resolver.update(contract.booksUri, ContentValues().apply { put("imageId", 1) }, null, null))
  }

  @Test
  fun progressRisesAreSummedIntoTodaysAnalytics() {
    val uri = resolver.insert(contract.booksUri, book("Long", BookContract.pageCountColumn to 300))!!
    fun progress(pages: Int) = resolver.update(uri, ContentValues().apply { put(BookContract.progressColumn, pages) }, null, null)

    // Only rises count: 0 to 10 adds 10, 10 to 25 adds 15, 25 to 20 adds nothing, and a page count
    // change adds nothing, so today totals 25.
    progress(10)
    assertEquals(10, pagesReadToday())
    progress(25)
    progress(20)
    resolver.update(uri, ContentValues().apply { put(BookContract.pageCountColumn, 500) }, null, null)
    assertEquals(25, pagesReadToday())
    // The falling value itself is still stored as 20.
    assertEquals(listOf("20"), column(uri, BookContract.progressColumn))

    // Only the last 14 days come by default; a selection of its own replaces that.
    BookDatabaseHelper(RuntimeEnvironment.getApplication()).writableDatabase.insert(BookDatabaseHelper.analyticsTable,
      null, ContentValues().apply { put(BookDatabaseHelper.dayColumn, 0L); put(BookDatabaseHelper.pagesCountColumn, 5) })
    // Day 0 lies far outside the last 14 days, so the default query still returns only today's 25.
    assertEquals(listOf("25"), column(contract.analyticsUri, BookContract.pagesCountColumn))
    // A selection on day 0 brings back that row's 5 pages.
    assertEquals(listOf("5"), column(contract.analyticsUri, BookContract.pagesCountColumn, "${BookContract.dayColumn}=?", "0"))
  }

  @Test
  fun deleteKeepsToItsPath() {
    listOf("A", "B").forEach { resolver.insert(contract.unreadBooksUri, book(it)) }
    listOf("C", "D").forEach { resolver.insert(contract.readBooksUri, book(it)) }
    resolver.insert(contract.inProgressBooksUri, book("E"))

    // Deleting by id removes book 1, A.
    assertEquals(1, resolver.delete(contract.buildBookUri(1), null, null))
    // C is read, so the unread path plus C's name deletes nothing.
    assertEquals(0, resolver.delete(contract.unreadBooksUri, "${BookContract.nameColumn}=?", arrayOf("C")))
    assertEquals(2, resolver.delete(contract.readBooksUri, null, null))
    assertEquals(1, resolver.delete(contract.inProgressBooksUri, null, null))
    // Only B survives the deletes by id, by read path and by in-progress path.
    assertEquals(listOf("B"), names(contract.booksUri))
    assertEquals(1, resolver.delete(contract.booksUri, null, null))
    // Both analytics and an unmatched path refuse delete with UnsupportedOperationException.
    for (uri in listOf(contract.analyticsUri, Uri.parse("content://name.bralarel.liferlist/shelves"))) {
      try {
        resolver.delete(uri, null, null)
        throw AssertionError("$uri was deleted")
      } catch (expected: UnsupportedOperationException) {
      }
    }
  }

  @Test
  fun coverFilesAreWrittenReadDescribedAndDeleted() {
    // A cover URI for id 3 works here without any book row 3.
    val cover = contract.buildCoverUri(3)
    resolver.openOutputStream(cover)!!.use { it.write(byteArrayOf(1, 2, 3)) }
    // Bytes written through the resolver read back unchanged.
    assertArrayEquals(byteArrayOf(1, 2, 3), resolver.openInputStream(cover)!!.use { it.readBytes() })
    // Querying a cover yields OpenableColumns: display name id.jpg and a size of 3 bytes.
    resolver.query(cover, null, null, null, null)!!.use {
      it.moveToFirst()
      assertEquals("3.jpg", it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)))
      assertEquals(3, it.getInt(it.getColumnIndex(OpenableColumns.SIZE)))
    }
    // Covers are JPEG, single books are item types, and state paths are directory types.
    assertEquals("image/jpeg", resolver.getType(cover))
    assertEquals("vnd.android.cursor.item/book", resolver.getType(contract.buildBookUri(3)))
    assertEquals("vnd.android.cursor.dir/book", resolver.getType(contract.readBooksUri))

    // The first delete removes the file and counts 1. The second finds no file and counts 0.
    assertEquals(1, resolver.delete(cover, null, null))
    assertEquals(0, resolver.delete(cover, null, null))
    // With the file gone, the size query still returns one row, reporting 0.
    assertEquals(listOf("0"), column(cover, OpenableColumns.SIZE))
  }
}
