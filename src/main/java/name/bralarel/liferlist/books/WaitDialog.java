/*
 * Shows a progress dialog with a message from the fragment's arguments and records whether it has
 * been dismissed. The message travels through the arguments as in MessageDialog. onCreateDialog
 * resets the flag to false each time a dialog is built and onDismiss sets it to true, so
 * isDismissed reports on the most recently built dialog.
 */
package name.bralarel.liferlist.books;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class WaitDialog extends DialogFragment {
  /**
   * Stays false from construction until onDismiss runs; onCreateDialog clears it again whenever
   * the dialog is rebuilt.
   */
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
      // Uses the same key that onAttach(Context) reads back, as in MessageDialog.
      args.putString(getMessageKey(), string);
      fragment.setArguments(args);
      return fragment;
    }

    public static final String messageKeyOf(Companion recv) {
      return recv.getMessageKey();
    }

    private Companion() {
    }

    private final String getMessageKey() {
      return WaitDialog.getMessageKey();
    }

  }

  public final boolean isDismissed() {
    return this.dismissed;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Requires the arguments set by newInstance; the message is read here so it is ready before
    // onCreateDialog.
    this.message = this.getArguments().getString(WaitDialog.Companion.messageKeyOf(WaitDialog.Companion));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context activity = this.getActivity();
    ProgressDialog dialog = new ProgressDialog(activity);
    dialog.setMessage(this.message);
    // Only touches outside the dialog are ignored; the dialog stays cancelable, so the back key
    // can still close it.
    dialog.setCanceledOnTouchOutside(false);
    this.dismissed = false;
    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Runs after super.onDismiss so the flag changes only once the fragment has handled the
    // dismissal.
    this.dismissed = true;
  }

  static {
    Companion = new Companion();
    messageKey = "message";
  }

  public static final String getMessageKey() {
    return messageKey;
  }
}
