package name.bralarel.liferlist.books;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.n;

import name.bralarel.liferlist.R;

/**
 * Error dialog that shows one message under a fixed title, with a single button.
 */
public final class MessageDialog extends n {
  private String message = "";
  private static String messageKey;

  public static final Companion Companion;
  
  public MessageDialog() {
    super();
  }

  public static final class Companion {
    /**
     * The message goes into the argument Bundle under messageKey, and a(Context) reads it back
     * with the same key, so both sides must agree.
     */
    public final MessageDialog newInstance(String string) {
      MessageDialog fragment = new MessageDialog();
      Bundle args = new Bundle();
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
      return MessageDialog.getMessageKey$app_debug();
    }

    public Companion(c.c.b.d_2 marker) {
      this();
    }
  }

  @Override
  public void a(Context context) {
    super.a(context);
    String string = this.i().getString(MessageDialog.Companion.messageKeyOf(MessageDialog.Companion));
    this.message = string;
  }

  @Override
  public Dialog c(Bundle savedInstanceState) {
    Context activity = (Context)this.k();
    // The button has no listener, so pressing it only closes the dialog.
    Dialog dialog = (new android.support.v7.a.c_2.a_2(activity)).a(R.string.error_message_title).b((CharSequence)this.message).a((CharSequence)this.k().getResources().getString(R.string.error_message_submit_button), (DialogInterface.OnClickListener)null).b();
    return dialog;
  }

  static {
    // The companion reads messageKey through a getter at call time, so creating it before the key
    // is assigned does no harm.
    Companion = new Companion((c.c.b.d_2)null);
    messageKey = "message";
  }

  public static final String getMessageKey$app_debug() {
    return messageKey;
  }
}
