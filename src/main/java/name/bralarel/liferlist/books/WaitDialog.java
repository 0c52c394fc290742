package name.bralarel.liferlist.books;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.n;

/**
 * Progress dialog that records whether it has been dismissed.
 */
public final class WaitDialog extends n {
  private boolean dismissed;
  private String message = "";
  private static String messageKey;

  public static final Companion Companion;
  
  public WaitDialog() {
    super();
  }

  public static final class Companion {
    public final WaitDialog newInstance(String string) {
      WaitDialog fragment = new WaitDialog();
      Bundle args = new Bundle();
      // Uses the same key that a(Context) reads back, as in MessageDialog.
      args.putString(getMessageKey(), string);
      fragment.g(args);
      return fragment;
    }

    public static final String messageKeyOf(Companion recv) {
      return recv.getMessageKey();
    }

    private Companion() {
    }

    private final String getMessageKey() {
      return WaitDialog.getMessageKey$app_debug();
    }

    public Companion(c.c.b.d_2 marker) {
      this();
    }
  }

  /**
   * True only after onDismiss. It is reset to false whenever the dialog is built again.
   */
  public final boolean isDismissed() {
    return this.dismissed;
  }

  @Override
  public void a(Context context) {
    super.a(context);
    String string = this.i().getString(WaitDialog.Companion.messageKeyOf(WaitDialog.Companion));
    this.message = string;
  }

  @Override
  public Dialog c(Bundle savedInstanceState) {
    Context activity = (Context)this.k();
    ProgressDialog dialog = new ProgressDialog(activity);
    dialog.setMessage((CharSequence)this.message);
    // Touches outside the dialog do not close it.
    dialog.setCanceledOnTouchOutside(false);
    // Cleared here so a rebuilt dialog does not report an earlier dismissal.
    this.dismissed = false;
    return (Dialog)dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    this.dismissed = true;
  }

  static {
    Companion = new Companion((c.c.b.d_2)null);
    messageKey = "message";
  }

  public static final String getMessageKey$app_debug() {
    return messageKey;
  }
}
