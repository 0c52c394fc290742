/*
 * Shows MessageDialog and WaitDialog in a started activity's fragment manager and inspects the
 * framework dialogs they build. The message dialog must be an AlertDialog with the error title,
 * the given message and a single positive button that closes it. The wait dialog must be a
 * ProgressDialog with the given message that a touch outside cannot cancel, and its isDismissed
 * flag turns true after dismiss.
 */
package name.bralarel.liferlist.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import name.bralarel.liferlist.MainActivity;
import name.bralarel.liferlist.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageAndWaitDialogTest {
  /**
   * Field initialisers run for each test instance, giving every test its own activity.
   */
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final FragmentManager fragmentManager = activity.getSupportFragmentManager();

  /**
   * The cast assumes the id names a TextView inside that dialog.
   */
  private static String text(AlertDialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  @Test
  public void theMessageDialogShowsItsMessageUnderItsTitleWithOneButton() {
    MessageDialog message = MessageDialog.Companion.newInstance("No such book");
    message.show(fragmentManager, null);
    // show only commits a transaction; idling the main looper runs it, so getDialog returns the
    // built dialog.
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) message.getDialog();
    // The title is read from appcompat's alertTitle view, since the dialog is the support
    // AlertDialog.
    assertEquals(activity.getString(R.string.error_message_title), text(dialog, android.support.v7.appcompat.R.id.alertTitle));
    assertEquals("No such book", text(dialog, android.R.id.message));
    assertEquals(activity.getString(R.string.error_message_submit_button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    // AlertDialog hides a button that was given no text, so a hidden negative button means only
    // one button was set.
    assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

    // Pressing the only button must close the dialog.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void theWaitDialogKnowsWhenItIsDismissed() {
    WaitDialog wait = WaitDialog.Companion.newInstance("Saving");
    wait.show(fragmentManager, null);
    shadowOf(Looper.getMainLooper()).idle();
    // This cast fails unless WaitDialog builds a platform ProgressDialog.
    ProgressDialog dialog = (ProgressDialog) wait.getDialog();
    assertTrue(dialog.isShowing());
    // ProgressDialog has no getter for its message, so the shadow supplies it.
    assertEquals("Saving", shadowOf(dialog).getMessage().toString());
    assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    // The flag starts false while the dialog is showing.
    assertFalse(wait.isDismissed());

    // isDismissed must turn true after dismiss and the looper idle.
    wait.dismiss();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(wait.isDismissed());
  }
}
