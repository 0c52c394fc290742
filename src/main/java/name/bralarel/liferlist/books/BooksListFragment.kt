/*
 * Base for the book list pages. A subclass supplies the URI and a cursor adapter. Once the view
 * exists, the fragment binds that adapter and starts one loader, and each loaded cursor is swapped
 * into the adapter until the loader is reset.
 */
package name.bralarel.liferlist.books

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ListFragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.support.v4.widget.CursorAdapter
import android.view.View
import name.bralarel.liferlist.data.BookContract

/**
 * Lists the books under one of the provider's state URIs, following their changes.
 */
abstract class BooksListFragment(private val booksUri: Uri) : ListFragment(), LoaderManager.LoaderCallbacks<Cursor> {
  protected abstract val adapter: CursorAdapter

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    listAdapter = adapter
    // Id 0 belongs to this fragment's own LoaderManager, so it cannot clash with the ids in
    // Constants.
    LoaderManager.getInstance(this).initLoader(0, null, this)
  }

  /**
   * Null selection and sort order mean every row under booksUri, with the shared projection.
   */
  override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> =
    CursorLoader(requireContext(), booksUri, BookContract.bookProjection, null, null, null)

  override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
    // swapCursor leaves the old cursor open, because the loader owns its cursors and closes them
    // itself.
    adapter.swapCursor(cursor)
  }

  override fun onLoaderReset(loader: Loader<Cursor>) {
    // Dropping the cursor before the loader closes it keeps the list from reading a closed cursor.
    adapter.swapCursor(null)
  }
}
