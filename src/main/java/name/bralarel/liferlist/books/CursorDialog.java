package name.bralarel.liferlist.books;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.b.ac;
import android.support.v4.b.n;
import android.support.v4.c.j;
import android.support.v4.c.m;
import android.widget.ListAdapter;

import name.bralarel.liferlist.Constants;
import name.bralarel.liferlist.R;
import name.bralarel.liferlist.adapters.UnreadBooksListAdapter;
import name.bralarel.liferlist.data.BookContract;

/**
 * Lists books from the content provider and marks the tapped one as being read.
 */
public final class CursorDialog extends n implements ac.a_2<Cursor> {
  private UnreadBooksListAdapter adapter;
  
  public static final Companion Companion;
  
  public CursorDialog() {
    super();
  }

  public static final class Companion {
    public final CursorDialog newInstance() {
      return new CursorDialog();
    }

    private Companion() {
    }

    public Companion(c.c.b.d_2 marker) {
      this();
    }
  }


  public final j createCursorLoader(int id, Bundle args) {
    // No selection, arguments or sort order are given, so every row the provider returns is
    // listed, in the provider's order.
    return new j(j(), BookContract.companion.getContentUri(), BookContract.companion.getProjection(), (String)null, (String[])null, (String)null);
  }

  @Override
  public m a(int id, Bundle args) {
    m loader = (m) this.createCursorLoader(id, args);
    return loader;
  }

  @Override
  public void a(m<Cursor> loader, Cursor data) {
    // Results that arrive while there is no adapter are dropped.
    if(adapter != null) {
      adapter.swapCursor(data);
    }
  }

  @Override
  public void a(m<Cursor> loader) {
  }

  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
  }

  @Override
  public Dialog c(Bundle savedInstanceState) {
    Context context = this.j();
    // The adapter is created before the loader starts, so the first cursor has somewhere to go.
    this.adapter = new UnreadBooksListAdapter(context);
    this.t().a(Constants.INSTANCE.getSecondValue(), (Bundle)null, (ac.a_2)this);
    android.support.v7.a.c_2.a_2 builder = new android.support.v7.a.c_2.a_2((Context)this.k());
    builder = builder.a(R.string.select_to_read_dialog_title);
    UnreadBooksListAdapter listAdapter = this.adapter;
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        long id;
        UnreadBooksListAdapter clickedAdapter = adapter;
        if(clickedAdapter != null) {
          // which is the tapped row's index, and the adapter maps it to that row's id.
          id = clickedAdapter.getItemId(which);
        } else {
          // With no adapter, the update is still sent, for id 0.
          id = 0L;
        }

        // Update the picked book through the content provider
        ContentResolver contentResolver = j().getContentResolver();
        ContentValues values = BookContract.companion.markAsReading(new ContentValues());
        // Only the tapped book's item URI is updated, with the values filled in by markAsReading.
        contentResolver.update(BookContract.companion.getItemUri(id), values, (String)null, (String[])null);
        // Closes the dialog after the update has been issued.
        dialog.dismiss();
      }
    };

    builder = builder.a((ListAdapter) listAdapter, listener);
    // The negative button has no listener, so it only closes the dialog.
    builder = builder.b(R.string.select_to_read_dialog_negative, (DialogInterface.OnClickListener) null);
    Dialog dialog1 = builder.b();
    return dialog1;
  }

  static {
    Companion = new Companion((c.c.b.d_2)null);
  }

  public static final UnreadBooksListAdapter getAdapter$p(CursorDialog $this) {
    UnreadBooksListAdapter adapter = $this.adapter;
    return adapter;
  }
}
