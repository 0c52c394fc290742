/*
 * Dialog for changing one book's page progress and page total. The book id and starting values
 * travel in the fragment arguments, and a ProgressController drives the bar, the seek bar and the
 * two fields. The positive button reads the controller's pair and writes both columns to that
 * book's URI.
 */
package name.bralarel.liferlist.books

import android.app.Dialog
import android.content.ContentValues
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import name.bralarel.liferlist.R
import name.bralarel.liferlist.controller.ProgressController
import name.bralarel.liferlist.data.BookContract

class UpdateProgressDialog : DialogFragment() {
  companion object {
    private var idKey = "id"
    private var progressKey = "progress"
    private var pageCountKey = "pageCount"

    /**
     * The values go in the arguments bundle, which the framework keeps when it recreates the
     * fragment; constructor parameters would be lost.
     */
    fun newInstance(id: Long, progress: Int, pageCount: Int): UpdateProgressDialog {
      val fragment = UpdateProgressDialog()
      val args = Bundle()
      args.putLong(idKey, id)
      args.putInt(progressKey, progress)
      args.putInt(pageCountKey, pageCount)
      fragment.arguments = args
      return fragment
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // No parent is passed, since the view is handed to the AlertDialog below.
    val dialogView = requireActivity().layoutInflater.inflate(R.layout.fragment_update_progress, null)
    val controller = ProgressController(dialogView.findViewById(R.id.progressBar), dialogView.findViewById(R.id.seekBar),
      dialogView.findViewById(R.id.progressInput), dialogView.findViewById(R.id.totalInput))
    // Same setup order as in ProgressControllerTest: loading turned off first, then the stored
    // progress and page count.
    controller.setLoading(false)
    controller.setValues(arguments!!.getInt(progressKey), arguments!!.getInt(pageCountKey))

    return AlertDialog.Builder(requireActivity())
    .setTitle(R.string.update_progress_title)
    .setView(dialogView)
    .setPositiveButton(R.string.update_progress_positive) { _, _ ->
      // Focus leaving a field normalises what was typed there, so both hold plain numbers.
      dialog!!.currentFocus?.clearFocus()
      // The pair never has progress above the total. For example, typing 250 against a total of
      // 200 comes back as 250 and 250.
      val (progress, pageCount) = controller.progressAndTotal
      val values = ContentValues()
      values.put(BookContract.progressColumn, progress)
      values.put(BookContract.pageCountColumn, pageCount)
      // Updating a book's progress through its URI also feeds today's pages-read count, as the
      // provider test shows.
      requireContext().contentResolver.update(BookContract.companion.buildBookUri(arguments!!.getLong(idKey)), values, null, null)
    }
    .setNegativeButton(R.string.update_progress_negative, null)
    .create()
  }
}
