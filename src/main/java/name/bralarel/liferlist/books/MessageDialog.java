/*
 * Shows an error alert with a single submit button and a message passed in through the fragment's
 * arguments. Companion.newInstance stores the text under the static message key, onAttach reads it
 * back into the message field, and onCreateDialog, which runs after attach, puts it in the alert.
 */
package name.bralarel.liferlist.books;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import name.bralarel.liferlist.R;

public final class MessageDialog extends DialogFragment {
  /**
   * Holds the empty default until onAttach replaces it. Bundle.getString returns null if the key
   * is absent.
   */
  private String message = "";
  /**
   * Set to "message" in the static initializer. WaitDialog keeps its own key with the same value.
   */
  private static String messageKey;

  public static final Companion Companion;
  
  public MessageDialog() {
    super();
  }

  public static final class Companion {
    /**
     * The message goes into the argument Bundle under messageKey, and onAttach(Context) reads it back
     * with the same key, so both sides must agree.
     */
    public final MessageDialog newInstance(String string) {
      MessageDialog fragment = new MessageDialog();
      Bundle args = new Bundle();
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
      return MessageDialog.getMessageKey();
    }

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Requires arguments to have been set, as newInstance does; a fragment made with the bare
    // constructor has none.
    this.message = this.getArguments().getString(MessageDialog.Companion.messageKeyOf(MessageDialog.Companion));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context activity = this.getActivity();
    // The positive button has a null listener, so pressing it simply dismisses the alert.
    return new AlertDialog.Builder(activity).setTitle(R.string.error_message_title).setMessage(this.message).setPositiveButton(this.getActivity().getResources().getString(R.string.error_message_submit_button), null).create();
  }

  static {
    Companion = new Companion();
    messageKey = "message";
  }

  public static final String getMessageKey() {
    return messageKey;
  }
}
