/*
 * Unread-books page. It lists the unread URI's books with name over author and wraps the list in
 * its own layout, whose add button opens an empty add-book dialog.
 */
package name.bralarel.liferlist.books

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import name.bralarel.liferlist.R
import name.bralarel.liferlist.adapters.UnreadBooksListAdapter
import name.bralarel.liferlist.data.BookContract

class UnreadBooksFragment : BooksListFragment(BookContract.companion.unreadBooksUri) {
  companion object {
    fun newInstance(): UnreadBooksFragment {
      return UnreadBooksFragment()
    }
  }

  override val adapter by lazy { UnreadBooksListAdapter(requireContext()) }

  /**
   * Because this replaces ListFragment's own view, the layout must hold a ListView with the id
   * android.R.id.list.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    // attachToRoot is false because the fragment manager adds the returned view itself.
    val view = inflater.inflate(R.layout.fragment_unread_books, container, false)
    view.findViewById<View>(R.id.addBookButton).setOnClickListener {
      // The dialog joins the activity's fragment manager, which is where shownDialog finds it in
      // the tests.
      AddBookDialog.newEmptyInstance().show(fragmentManager, null)
    }
    return view
  }
}
