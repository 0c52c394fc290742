/*
 * setValues pushes a progress and total pair into all four views, and getProgressAndTotal parses
 * the two text fields back into a Pair. setLoading shows one bar or the other and locks or unlocks
 * the inputs. It also installs the listeners. When focus leaves a field, or an editor action fires
 * on the total field, the listener strips that field's text to digits, caps it at int range and
 * rewrites the bars and the other field so the progress stays no larger than the total. The
 * progress bar's max and progress are the shared state these listeners compare against.
 */
package name.bralarel.liferlist.controller;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.BigInteger;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * Keeps a progress bar, a seek bar and the progress and total inputs in sync.
 */
public final class ProgressController {
   /**
    * Visible only while loading, yet its max and progress are what the listeners read as the
    * current total and progress.
    */
   private final ProgressBar progressBar;
   private final SeekBar seekBar;
   private final EditText progressInput;
   private final EditText totalInput;


   /**
    * Integer.parseInt throws NumberFormatException on text such as "" or "12a"; the fields are
    * normalised only when focus leaves them or on an editor action.
    */
   public final Pair<Integer, Integer> getProgressAndTotal() {
      Editable progressText = this.progressInput.getText();
      Integer progress = Integer.valueOf(Integer.parseInt(progressText.toString()));
      Editable totalText = this.totalInput.getText();
      return TuplesKt.to(progress, Integer.valueOf(Integer.parseInt(totalText.toString())));
   }

   /**
    * Each setMax comes before its setProgress because ProgressBar clamps progress to the current
    * max; for example, progress 250 of total 300 would be cut to 100 if the old max of 100 were
    * still in place.
    */
   public final void setValues(int progress, int total) {
      this.progressBar.setMax(total);
      this.progressBar.setProgress(total);
      this.progressBar.setProgress(progress);
      this.seekBar.setMax(total);
      this.seekBar.setProgress(total);
      // A setProgress from code reports fromUser as false, so the seek bar listener does not
      // rewrite the text; the inputs are therefore set explicitly below.
      this.seekBar.setProgress(progress);
      this.progressInput.setText((CharSequence)String.valueOf(progress));
      this.totalInput.setText((CharSequence)String.valueOf(total));
   }

   /**
    * Each set call replaces the previous listener, so calling this method repeatedly does not
    * stack listeners.
    */
   public final void setLoading(boolean loading) {
      int progressVisibility;
      if(loading) {
         // While loading only the progress bar shows;
         // otherwise only the seek bar shows.
         progressVisibility = View.VISIBLE;
      } else {
         progressVisibility = View.GONE;
      }

      this.progressBar.setVisibility(progressVisibility);
      int seekVisibility;
      if(loading) {
         seekVisibility = View.GONE;
      } else {
         seekVisibility = View.VISIBLE;
      }

      this.seekBar.setVisibility(seekVisibility);
      this.progressInput.setEnabled(!loading);
      this.totalInput.setEnabled(!loading);
      this.progressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public final void onFocusChange(View view, boolean hasFocus) {
            // Starts at 0, so empty input, or input with no digits, becomes 0.
            int value = 0;
            if(!hasFocus) {
               Editable text = ProgressController.this.getProgressInput().getText();
               CharSequence input = (text != null ? (CharSequence) text : "").toString();
               // Keep only the digits of the input
               StringBuilder digits = new StringBuilder();
               // Drops every non-digit, including a minus sign; for example, "-1,2a5" becomes
               // "125".
               for(int index = 0; index < input.length(); index++) {
                  char ch = input.charAt(index);
                  if("1234567890".indexOf(ch) >= 0) {
                     digits.append(ch);
                  }
               }

               String filtered = digits.toString();
               if(filtered.length() > 0) {
                  // More digits than an int holds saturate at Integer.MAX_VALUE.
                  value = new BigInteger(filtered).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
               }

               // A progress above the current total raises the total first. With a max of 300 and
               // "350" typed, the total field and both maxes become 350 before setProgress, so the
               // value is not clamped.
               if(ProgressController.this.getProgressBar().getMax() < value) {
                  ProgressController.this.getTotalInput().setText((CharSequence)String.valueOf(value));
                  ProgressController.this.getProgressBar().setMax(value);
                  ProgressController.this.getSeekBar().setMax(value);
               }

               ProgressController.this.getProgressBar().setProgress(value);
               ProgressController.this.getSeekBar().setProgress(value);
               // Writes back the normalised number, so "0042" is shown as "42".
               ProgressController.this.getProgressInput().setText((CharSequence)String.valueOf(value));
            }
         }
      });
      this.totalInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public final void onFocusChange(View view, boolean hasFocus) {
            int value = 0;
            if(!hasFocus) {
               Editable text = ProgressController.this.getTotalInput().getText();
               CharSequence input = (text != null ? (CharSequence) text : "").toString();
               // Keep only the digits of the input
               StringBuilder digits = new StringBuilder();
               for(int index = 0; index < input.length(); index++) {
                  char ch = input.charAt(index);
                  if("1234567890".indexOf(ch) >= 0) {
                     digits.append(ch);
                  }
               }

               String filtered = digits.toString();
               if(filtered.length() > 0) {
                  value = new BigInteger(filtered).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
               }

               // A total below the current progress lowers the progress first. With progress 200
               // and "150" typed, the progress field and both bars become 150, then both maxes
               // become 150.
               if(ProgressController.this.getProgressBar().getProgress() > value) {
                  ProgressController.this.getProgressInput().setText((CharSequence)String.valueOf(value));
                  ProgressController.this.getProgressBar().setProgress(value);
                  ProgressController.this.getSeekBar().setProgress(value);
               }

               ProgressController.this.getProgressBar().setMax(value);
               ProgressController.this.getSeekBar().setMax(value);
               ProgressController.this.getTotalInput().setText((CharSequence)String.valueOf(value));
            }
         }
      });
      // Applies the same clean-up as losing focus, so pressing the keyboard action commits the
      // total at once.
      this.totalInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            Editable text = ProgressController.this.getTotalInput().getText();
            CharSequence input = (text != null ? (CharSequence) text : "").toString();
            // Keep only the digits of the input
            StringBuilder digits = new StringBuilder();
            for(int index = 0; index < input.length(); index++) {
               char ch = input.charAt(index);
               if("1234567890".indexOf(ch) >= 0) {
                  digits.append(ch);
               }
            }

            String filtered = digits.toString();
            int value;
            if(filtered.length() > 0) {
               value = new BigInteger(filtered).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
            } else {
               value = 0;
            }

            if(ProgressController.this.getProgressBar().getProgress() > value) {
               ProgressController.this.getProgressInput().setText((CharSequence)String.valueOf(value));
               ProgressController.this.getProgressBar().setProgress(value);
               ProgressController.this.getSeekBar().setProgress(value);
            }

            ProgressController.this.getProgressBar().setMax(value);
            ProgressController.this.getSeekBar().setMax(value);
            ProgressController.this.getTotalInput().setText((CharSequence)String.valueOf(value));
            // Returns false, so the event is not consumed and the editor's default action still
            // runs.
            return false;
         }
      });
      // The seek bar's max already equals the total, so a drag cannot push the progress past it.
      this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are copied into the progress input and the progress bar, which the
            // total listeners check; setProgress calls from code do not rewrite the text.
            if(fromUser) {
               ProgressController.this.getProgressInput().setText((CharSequence)String.valueOf(progress));
               ProgressController.this.getProgressBar().setProgress(progress);
            }

         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
   }

   public final ProgressBar getProgressBar() {
      return this.progressBar;
   }

   public final SeekBar getSeekBar() {
      return this.seekBar;
   }

   public final EditText getProgressInput() {
      return this.progressInput;
   }

   public final EditText getTotalInput() {
      return this.totalInput;
   }

   /**
    * Stores the four views only; no listeners are attached until setLoading is called, so edits
    * made before that are not synced.
    */
   public ProgressController(ProgressBar progressBar, SeekBar seekBar, EditText progressInput, EditText totalInput) {
      super();
      this.progressBar = progressBar;
      this.seekBar = seekBar;
      this.progressInput = progressInput;
      this.totalInput = totalInput;
   }
}
