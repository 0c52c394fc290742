/*
 * Shared helpers for the Robolectric UI tests: starting the app, turning pages, clicking views,
 * finding the showing dialog, pressing its buttons and reading list rows. Every action ends by
 * idling the main looper, so posted work such as fragment transactions and dialog shows has run
 * before the caller checks anything. waitUntil repeats that idling for results that arrive from
 * loader threads.
 */
package name.bralarel.liferlist

import android.database.ContentObserver
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.ListFragment
import android.support.v7.app.AlertDialog
import android.widget.TextView
import name.bralarel.liferlist.data.BookContract
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as its launcher does. Android passes a change of books on to the observers of
 * books/unread, books/read and books/inProgress; Robolectric's resolver does not, so this does.
 */
fun startApp(): MainActivity {
  val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  val contract = BookContract.companion
  // Registered without descendants, the observer answers only notifications on booksUri itself. A
  // null handler runs onChange on the thread that sent the change.
  activity.contentResolver.registerContentObserver(contract.booksUri, false, object : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
      // Loaders watch these state paths, so each book change is passed on to all three.
      for (uri in listOf(contract.unreadBooksUri, contract.readBooksUri, contract.inProgressBooksUri)) {
        activity.contentResolver.notifyChange(uri, null)
      }
    }
  })
  return activity
}

/** Runs the main looper until check holds, giving the loaders' background threads time. */
fun waitUntil(check: () -> Boolean) {
  // After ten seconds the assertion fails with "timed out" instead of hanging.
  val end = System.currentTimeMillis() + 10_000
  while (true) {
    shadowOf(Looper.getMainLooper()).idle()
    if (check()) return
    assertTrue("timed out", System.currentTimeMillis() < end)
    // The short sleep gives loader threads time between passes of the main looper.
    Thread.sleep(10)
  }
}

/** Turns the pager to the page and returns its fragment. */
fun <T : Fragment> MainActivity.page(position: Int): T {
  // The idle lets the pager create the page's fragment. The tag pattern is FragmentPagerAdapter's
  // name for the fragment at that position.
  findViewById<android.support.v4.view.ViewPager>(R.id.pager)!!.currentItem = position
  shadowOf(Looper.getMainLooper()).idle()
  @Suppress("UNCHECKED_CAST")
  return supportFragmentManager.findFragmentByTag("android:switcher:${R.id.pager}:$position") as T
}

fun MainActivity.click(fragment: Fragment, id: Int) {
  // performClick runs the listener at once. The idle then runs whatever the listener posted, such
  // as showing a dialog.
  fragment.view!!.findViewById<android.view.View>(id).performClick()
  shadowOf(Looper.getMainLooper()).idle()
}

inline fun <reified T : DialogFragment> MainActivity.shownDialog(): T {
  shadowOf(Looper.getMainLooper()).idle()
  // single throws unless exactly one fragment of type T has a showing dialog, so a missing or
  // stray dialog fails the test.
  return supportFragmentManager.fragments.filterIsInstance<T>().single { it.dialog?.isShowing == true }
}

fun DialogFragment.press(button: Int) {
  (dialog as AlertDialog).getButton(button).performClick()
  // The idle lets the dismissal and the work started by the button's listener finish.
  shadowOf(Looper.getMainLooper()).idle()
}

/** The text of one view in each row that the list shows. */
fun ListFragment.rows(textId: Int): List<String> = (0 until listAdapter!!.count).map {
  // Passing no recycled view inflates every row anew. An empty adapter gives an empty list.
  listAdapter!!.getView(it, null, listView).findViewById<TextView>(textId).text.toString()
}
