/*
 * Checks that the started activity's pager holds exactly three pages: profile, then unread, then
 * read. Each page is fetched through the page helper, which turns to it first so that its fragment
 * exists.
 */
package name.bralarel.liferlist

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import name.bralarel.liferlist.books.ProfileFragment
import name.bralarel.liferlist.books.ReadBooksFragment
import name.bralarel.liferlist.books.UnreadBooksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun startShowsTheThreePages() {
    val activity = startApp()
    // The count comes straight from the pager adapter, so a fourth page would fail here.
    assertEquals(3, activity.findViewById<ViewPager>(R.id.pager)!!.adapter!!.count)
    assertTrue(activity.page<Fragment>(0) is ProfileFragment)
    assertTrue(activity.page<Fragment>(1) is UnreadBooksFragment)
    assertTrue(activity.page<Fragment>(2) is ReadBooksFragment)
  }
}
