/*
 * Shows a dialog that lists unread books from the content provider and marks the tapped one as in
 * progress. onCreateDialog creates the adapter, starts the unread-books loader with this fragment
 * as its callback, and gives the adapter to an AlertDialog builder. When the loader finishes,
 * onLoadFinished swaps the cursor into that adapter. A click takes the row id at the clicked
 * position, writes the in-progress values to that book's URI through the ContentResolver and
 * dismisses the dialog.
 */
package name.bralarel.liferlist.books;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;

import name.bralarel.liferlist.Constants;
import name.bralarel.liferlist.R;
import name.bralarel.liferlist.adapters.UnreadBooksListAdapter;
import name.bralarel.liferlist.data.BookContract;

public final class CursorDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Stays null until onCreateDialog runs, so the loader callback and the click handler both check
   * it before use.
   */
  private UnreadBooksListAdapter adapter;
  
  /**
   * Assigned in the static initializer at the end of the class; the static newInstance delegates
   * to it.
   */
  public static final Companion Companion;
  
  public CursorDialog() {
    super();
  }

  public static CursorDialog newInstance() {
    return Companion.newInstance();
  }

  public static final class Companion {
    public final CursorDialog newInstance() {
      return new CursorDialog();
    }

    private Companion() {
    }
  }


  /**
   * Queries the unread-books URI with the book projection and no selection, arguments or sort
   * order, so every row the provider returns for that URI is listed in its default order.
   */
  public final CursorLoader createCursorLoader(int id, Bundle args) {
    return new CursorLoader(getContext(), BookContract.companion.getUnreadBooksUri(), BookContract.companion.getBookProjection(), null, null, null);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return this.createCursorLoader(id, args);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Skips the swap when no adapter exists yet, which is the case if a result arrives before
    // onCreateDialog has built one.
    if(adapter != null) {
      adapter.swapCursor(data);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context context = this.getContext();
    // The adapter must exist before initLoader, because LoaderManager can deliver an already
    // loaded cursor to onLoadFinished during that call.
    this.adapter = new UnreadBooksListAdapter(context);
    // A fixed id from Constants lets LoaderManager reuse the existing loader and its cursor when
    // the dialog is recreated, instead of starting a new query.
    this.getLoaderManager().initLoader(Constants.INSTANCE.getUnreadBooksLoaderId(), null, this);
    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    builder = builder.setTitle(R.string.select_to_read_dialog_title);
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        long id;
        UnreadBooksListAdapter clickedAdapter = adapter;
        if(clickedAdapter != null) {
          // getItemId returns the row id of the cursor row at the list position the user tapped.
          id = clickedAdapter.getItemId(which);
        } else {
          // With no adapter, the id falls back to 0 and that URI is the one updated.
          id = 0L;
        }

        // Update the picked book through the content provider
        ContentResolver contentResolver = getContext().getContentResolver();
        ContentValues values = BookContract.companion.putInProgressState(new ContentValues());
        // Only the tapped book's item URI is updated, with the values filled in by putInProgressState.
        contentResolver.update(BookContract.companion.buildBookUri(id), values, null, null);
        dialog.dismiss();
      }
    };

    builder = builder.setAdapter(this.adapter, listener);
    // A null listener means the negative button just closes the dialog without changing anything.
    builder = builder.setNegativeButton(R.string.select_to_read_dialog_negative, null);
    return builder.create();
  }

  static {
    Companion = new Companion();
  }
}
