/*
 * Checks that the read page lists only books in the read state, with author and rating bound into
 * each row.
 */
package name.bralarel.liferlist

import android.content.ContentValues
import android.widget.RatingBar
import android.widget.TextView
import name.bralarel.liferlist.books.ReadBooksFragment
import name.bralarel.liferlist.data.BookContract
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadPageTest {
  private val activity = startApp()

  @Test
  fun theReadPageListsReadBooksWithTheirRating() {
    // The page is opened first, so its loader is already running when the inserts notify it.
    val read = activity.page<ReadBooksFragment>(2)
    // An unread book is added too, so the list must leave it out.
    activity.contentResolver.insert(BookContract.companion.unreadBooksUri, ContentValues().apply {
      put(BookContract.nameColumn, "Emma")
    })
    activity.contentResolver.insert(BookContract.companion.readBooksUri, ContentValues().apply {
      put(BookContract.authorColumn, "Herbert")
      put(BookContract.nameColumn, "Dune")
      put(BookContract.ratingColumn, 3.5f)
    })
    waitUntil { read.rows(R.id.bookName) == listOf("Dune") }
    // getView builds a fresh row for position 0, so its rating comes from the view binder reading
    // the rating column as a float.
    val row = read.listAdapter!!.getView(0, null, read.listView)
    assertEquals("Herbert", row.findViewById<TextView>(R.id.bookAuthor).text.toString())
    assertEquals(3.5f, row.findViewById<RatingBar>(R.id.rating).rating)
  }
}
