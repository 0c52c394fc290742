/*
 * Supplies the fragments for a three-page pager: position 0 gets a new profile fragment, 1 an
 * unread-books fragment and 2 a read-books fragment, each built through its Companion factory.
 * getCount fixes the page count at 3, and getPageTitle gives every page an empty title.
 */
package name.bralarel.liferlist.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import name.bralarel.liferlist.books.ProfileFragment;
import name.bralarel.liferlist.books.ReadBooksFragment;
import name.bralarel.liferlist.books.UnreadBooksFragment;

public final class MainPagerAdapter extends FragmentPagerAdapter {
  public MainPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return ProfileFragment.Companion.newInstance();
      case 1:
        return UnreadBooksFragment.Companion.newInstance();
      case 2:
        return ReadBooksFragment.Companion.newInstance();
      // Positions outside 0 to 2 return null; FragmentPagerAdapter only asks for positions below
      // getCount, which is 3.
      default:
        return null;
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return "";
  }

  @Override
  public int getCount() {
    return 3;
  }
}
