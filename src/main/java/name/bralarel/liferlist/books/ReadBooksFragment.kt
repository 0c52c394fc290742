/*
 * Read-books page. Rows from the read URI show name, author and rating through item_read_book.
 */
package name.bralarel.liferlist.books

import android.support.v4.widget.SimpleCursorAdapter
import android.widget.RatingBar
import name.bralarel.liferlist.R
import name.bralarel.liferlist.data.BookContract

class ReadBooksFragment : BooksListFragment(BookContract.companion.readBooksUri) {
  companion object {
    fun newInstance(): ReadBooksFragment {
      return ReadBooksFragment()
    }
  }

  /**
   * Built on first use, which happens in the base class's onViewCreated, because requireContext
   * throws before the fragment is attached.
   */
  override val adapter by lazy {
    // The binder returns true only for the RatingBar, so the name and author views fall back to
    // the adapter's own text binding.
    SimpleCursorAdapter(requireContext(), R.layout.item_read_book, null,
      arrayOf(BookContract.nameColumn, BookContract.authorColumn, BookContract.ratingColumn),
      intArrayOf(R.id.bookName, R.id.bookAuthor, R.id.rating), 0).apply {
      // SimpleCursorAdapter fills only text and image views, so the rating bar is filled here.
      setViewBinder { view, cursor, column ->
        (view as? RatingBar)?.also { it.rating = cursor.getFloat(column) } != null
      }
    }
  }
}
