package name.bralarel.liferlist

import android.support.v4.view.ViewPager
import name.bralarel.liferlist.books.ProfileFragment
import name.bralarel.liferlist.books.ReadBooksFragment
import name.bralarel.liferlist.books.UnreadBooksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun startShowsTheThreePages() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val pager = activity.findViewById<ViewPager>(R.id.pager)
    assertEquals(3, pager.adapter!!.count)
    val pages = (0 until 3).map { pager.currentItem = it; activity.supportFragmentManager.fragments.last { f -> f.userVisibleHint } }
    assertTrue(pages[0] is ProfileFragment)
    assertTrue(pages[1] is UnreadBooksFragment)
    assertTrue(pages[2] is ReadBooksFragment)
  }
}
