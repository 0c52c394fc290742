/*
 * Pins down how ProgressController turns typed text and seek-bar drags into a progress and a
 * total. When a field loses focus or gets the done action, its text is reduced to its digits and
 * capped at Int.MAX_VALUE. The pair is then reconciled so progress never exceeds the total, with
 * the field just edited winning, and both bars follow.
 */
package name.bralarel.liferlist.controller

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgressControllerTest {
  private val context = RuntimeEnvironment.getApplication()
  /**
   * The horizontal style gives a determinate bar whose max can be checked.
   */
  private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
  private val seek = SeekBar(context)
  private val progress = EditText(context)
  private val total = EditText(context)
  /**
   * Every test starts from progress 50 of 200 pages.
   */
  private val controller = ProgressController(bar, seek, progress, total).apply {
    setLoading(false)
    setValues(50, 200)
  }

  /**
   * setText alone does not normalise. Calling the focus listener as if focus had left makes the
   * controller read the field.
   */
  private fun leave(input: EditText, text: String) {
    input.setText(text)
    input.onFocusChangeListener.onFocusChange(input, false)
  }

  @Test
  fun typedNumbersKeepTheirDigitsAndProgressStaysWithinTheTotal() {
    // "1 2a0" keeps the digits 1, 2 and 0, giving 120, which fits within 200. The seek bar moves
    // to it.
    leave(progress, "1 2a0")
    assertEquals(120 to 200, controller.progressAndTotal)
    assertEquals(120, seek.progress)

    // 250 is above the total of 200, so the total rises to 250 and the bar's max follows.
    leave(progress, "250")
    assertEquals(250 to 250, controller.progressAndTotal)
    assertEquals(250, bar.max)

    // The minus sign is dropped, leaving 80, which pulls the progress of 250 down to 80.
    leave(total, "-80")
    assertEquals(80 to 80, controller.progressAndTotal)
    assertEquals(80, seek.progress)
    assertEquals(80, seek.max)

    // Text with no digits reads as 0. The done action normalises just as leaving focus does, so
    // progress falls to 0 too.
    total.setText("no digits")
    total.onEditorAction(EditorInfo.IME_ACTION_DONE)
    assertEquals(0 to 0, controller.progressAndTotal)

    // More digits than an int holds saturate at its largest value.
    leave(progress, "12345678901")
    assertEquals(Int.MAX_VALUE to Int.MAX_VALUE, controller.progressAndTotal)
    // The total is saturated both through leaving focus and through the done action.
    leave(total, "99999999999")
    total.setText("99999999999")
    total.onEditorAction(EditorInfo.IME_ACTION_DONE)
    assertEquals(Int.MAX_VALUE to Int.MAX_VALUE, controller.progressAndTotal)
  }

  @Test
  fun onlyDragsOfTheSeekBarWriteTheProgressField() {
    // The shadow exposes the listener that the controller set on the seek bar.
    val listener = shadowOf(seek).onSeekBarChangeListener
    // fromUser false marks a change made in code, which leaves the field at 50.
    listener.onProgressChanged(seek, 70, false)
    assertEquals("50", progress.text.toString())
    // A user drag to 70 writes 70 into the progress field.
    listener.onProgressChanged(seek, 70, true)
    assertEquals("70", progress.text.toString())
    // A total below the dragged progress pulls it down.
    leave(total, "60")
    assertEquals(60 to 60, controller.progressAndTotal)
  }
}
