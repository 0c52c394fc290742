/*
 * Drives the add-book dialog from the unread page, checking that saved books appear in the list
 * and that a picked picture is stored as a cover file named after the book id. Native graphics
 * mode really encodes and decodes bitmaps, so the stored cover's size can be measured.
 */
package name.bralarel.liferlist

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.EditText
import name.bralarel.liferlist.books.AddBookDialog
import name.bralarel.liferlist.books.UnreadBooksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddBookTest {
  /**
   * JUnit builds a new test instance per method, so each test starts its own activity and
   * database.
   */
  private val activity = startApp()
  /**
   * Turning to page 1 makes the pager create the unread fragment before its button is clicked.
   */
  private val unread = activity.page<UnreadBooksFragment>(1)

  /**
   * Opens the dialog as a user would and types both fields, leaving the button press to the
   * caller.
   */
  private fun fillIn(author: String, name: String): AddBookDialog {
    activity.click(unread, R.id.addBookButton)
    val dialog = activity.shownDialog<AddBookDialog>()
    dialog.dialog!!.findViewById<EditText>(R.id.bookAuthor)!!.setText(author)
    dialog.dialog!!.findViewById<EditText>(R.id.bookName)!!.setText(name)
    return dialog
  }

  @Test
  fun addedBooksShowInTheUnreadListWithTheirCovers() {
    fillIn("Tolkien", "The Hobbit").press(DialogInterface.BUTTON_POSITIVE)
    waitUntil { unread.rows(android.R.id.text1) == listOf("The Hobbit") }
    assertEquals(listOf("Tolkien"), unread.rows(android.R.id.text2))
    // No picture was picked for book 1, so no 1.jpg appears.
    assertFalse(File(activity.filesDir, "1.jpg").exists())

    val picture = File(activity.cacheDir, "picked.png")
    // Writes a 400 by 600 PNG whose file URI is later returned as the picked picture.
    picture.outputStream().use { Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    val dialog = fillIn("Herbert", "Dune")
    dialog.dialog!!.findViewById<android.view.View>(R.id.bookImage)!!.performClick()
    // Tapping the cover must ask for a GET_CONTENT result. The shadow records the request instead
    // of launching anything.
    val pick = shadowOf(activity).nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
    // Delivers the picker's answer with the picture's file URI as data, as if the picker had
    // returned.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    dialog.press(DialogInterface.BUTTON_POSITIVE)

    waitUntil { unread.rows(android.R.id.text1) == listOf("The Hobbit", "Dune") }
    // The second book gets id 2, so its cover file is 2.jpg.
    val cover = BitmapFactory.decodeFile(File(activity.filesDir, "2.jpg").path)
    // A height equal to cover_height shows that the picture was scaled before it was saved.
    assertEquals(activity.resources.getDimensionPixelSize(R.dimen.cover_height), cover.height)
  }

  @Test
  fun cancelAddsNothing() {
    fillIn("Tolkien", "The Hobbit").press(DialogInterface.BUTTON_NEGATIVE)
    // Waits until the dialog fragment is gone, so the check below runs after the press has taken
    // effect.
    waitUntil { activity.supportFragmentManager.fragments.none { it is AddBookDialog } }
    assertEquals(listOf<String>(), unread.rows(android.R.id.text1))
  }
}
