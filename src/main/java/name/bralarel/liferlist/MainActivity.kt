/*
 * Starts the app's single screen. It inflates the main layout and gives its pager an adapter that
 * builds the page fragments through the activity's support fragment manager.
 */
package name.bralarel.liferlist

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import name.bralarel.liferlist.adapters.MainPagerAdapter

class MainActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    // The pager's fragments then live in supportFragmentManager, which is where the tests look for
    // them by tag.
    findViewById<ViewPager>(R.id.pager).adapter = MainPagerAdapter(this, supportFragmentManager)
  }
}
