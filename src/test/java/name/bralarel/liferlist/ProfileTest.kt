/*
 * Exercises the profile page against the real provider. Two unread books are seeded, then the
 * tests check that picking one makes it current, that saved progress shows in the text and in the
 * history graph, and that marking a book read stores its rating. Each step waits for the profile's
 * loaders to refresh its views.
 */
package name.bralarel.liferlist

import android.content.ContentValues
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import name.bralarel.libs.graph.GraphView
import name.bralarel.liferlist.books.CursorDialog
import name.bralarel.liferlist.books.MarkAsReadDialog
import name.bralarel.liferlist.books.ProfileFragment
import name.bralarel.liferlist.books.UnreadBooksFragment
import name.bralarel.liferlist.books.UpdateProgressDialog
import name.bralarel.liferlist.data.BookContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
  private val activity = startApp()
  private val profile = activity.page<ProfileFragment>(0)
  private val contract = BookContract.companion

  /**
   * Property initialisers above run first, so the activity and its change observer already exist
   * when these inserts notify the loaders.
   */
  init {
    for (name in listOf("Dune", "Emma")) {
      activity.contentResolver.insert(contract.unreadBooksUri, ContentValues().apply {
        put(BookContract.authorColumn, "Author of $name")
        put(BookContract.nameColumn, name)
      })
    }
  }

  /**
   * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
   */
  private fun visible(id: Int) = profile.view!!.findViewById<View>(id).visibility == View.VISIBLE

  private fun text(id: Int) = profile.view!!.findViewById<TextView>(id).text.toString()

  /**
   * Opens the chooser from the given button, waits until its loader fills the list, then taps the
   * row whose first text line equals name.
   */
  private fun pick(button: Int, name: String) {
    activity.click(profile, button)
    val list = (activity.shownDialog<CursorDialog>().dialog as AlertDialog).listView
    // The list is empty until CursorDialog's loader delivers, hence the wait.
    waitUntil { list.adapter.count > 0 }
    // first throws when no row has that name, which fails the test.
    val row = (0 until list.adapter.count).first {
      list.adapter.getView(it, null, list).findViewById<TextView>(android.R.id.text1).text == name
    }
    // performItemClick calls the list's item listener with the row's view, position and id, as a
    // real tap would.
    list.performItemClick(list.adapter.getView(row, null, list), row, list.adapter.getItemId(row))
    // Returns only once the profile shows the new current book, so callers can assert straight
    // away.
    waitUntil { text(R.id.currentBookName) == name }
  }

  @Test
  fun pickingABookMakesItCurrentAndTheFormerOneUnread() {
    // With no book in progress, the select container is shown and the current one is hidden.
    assertTrue(visible(R.id.selectBookContainer))
    assertFalse(visible(R.id.currentBookContainer))
    pick(R.id.selectBookButton, "Dune")
    assertTrue(visible(R.id.currentBookContainer))
    assertFalse(visible(R.id.selectBookContainer))
    assertEquals("Author of Dune", text(R.id.currentBookAuthor))
    // A new book starts at the provider defaults, progress 0 and page count 1.
    assertEquals("0 of 1 pages", text(R.id.currentBookProgressText))

    // Choosing through stop-reading swaps in another book and returns the former one to unread.
    pick(R.id.stopReadingButton, "Emma")
    val unread = activity.page<UnreadBooksFragment>(1)
    waitUntil { unread.rows(android.R.id.text1) == listOf("Dune") }
  }

  @Test
  fun progressIsStoredShownAndGraphedForToday() {
    pick(R.id.selectBookButton, "Dune")
    activity.click(profile, R.id.setProgressButton)
    val dialog = activity.shownDialog<UpdateProgressDialog>()
    dialog.dialog!!.findViewById<EditText>(R.id.totalInput)!!.setText("300")
    dialog.dialog!!.findViewById<EditText>(R.id.progressInput)!!.setText("42")
    // The press clears focus, normalises both fields and writes them to the current book's URI.
    dialog.press(DialogInterface.BUTTON_POSITIVE)

    waitUntil { text(R.id.currentBookProgressText) == "42 of 300 pages" }
    val graph = profile.view!!.findViewById<GraphView>(R.id.readHistory)
    // The graph redraws after the history loader reloads, and its last point carries today's 42
    // pages.
    waitUntil { graph.points.lastOrNull()?.value == 42f }
    // The fifteen points end with today's. The point before it has no pages read, so it reads 0.
    assertEquals(15, graph.points.size)
    // Labels use day and two-digit month.
    assertEquals(SimpleDateFormat("d.MM").format(Date()), graph.points.last().label)
    assertEquals(0f, graph.points[13].value)
  }

  @Test
  fun markingAsReadStoresTheRatingAndFreesTheCurrentSlot() {
    pick(R.id.selectBookButton, "Dune")
    activity.click(profile, R.id.doneButton)
    val dialog = activity.shownDialog<MarkAsReadDialog>()
    dialog.dialog!!.findViewById<RatingBar>(R.id.rating)!!.rating = 4.5f
    dialog.press(DialogInterface.BUTTON_POSITIVE)

    // Once the book is marked read, none is in progress, so the select container returns.
    waitUntil { visible(R.id.selectBookContainer) }
    assertFalse(visible(R.id.currentBookContainer))
    // Queries the read path directly to see the stored name and the half-star rating of 4.5.
    activity.contentResolver.query(contract.readBooksUri, null, null, null, null)!!.use {
      assertTrue(it.moveToFirst())
      assertEquals("Dune", it.getString(it.getColumnIndex(BookContract.nameColumn)))
      assertEquals(4.5f, it.getFloat(it.getColumnIndex(BookContract.ratingColumn)))
    }
  }
}
