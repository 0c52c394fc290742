/*
 * Lets the user rate a book and marks it as read. The factory puts the book id and the previous
 * rating in the arguments, and onAttach copies them into fields. The positive button writes the
 * rating bar's value, plus the values putReadState adds, into that book's row.
 */
package name.bralarel.liferlist.books

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.widget.RatingBar
import name.bralarel.liferlist.R
import name.bralarel.liferlist.data.BookContract

class MarkAsReadDialog : DialogFragment() {
  companion object {
    private var idKey = "id"
    private var ratingKey = "oldRating"

    fun newInstance(id: Long, oldRating: Float): MarkAsReadDialog {
      val fragment = MarkAsReadDialog()
      val args = Bundle()
      args.putLong(idKey, id)
      args.putFloat(ratingKey, oldRating)
      fragment.arguments = args
      return fragment
    }
  }
  var bookId: Long? = null
    private set

  private var oldRating: Float? = null

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    bookId = arguments!!.get(idKey) as Long
    oldRating = arguments!!.get(ratingKey) as Float
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialogView = requireActivity().layoutInflater.inflate(R.layout.fragment_mark_as_read, null)

    // Shows the stored rating so it can be adjusted, or 1 when no rating was read.
    dialogView.findViewById<RatingBar>(R.id.rating).rating = oldRating ?: 1f

    return AlertDialog.Builder(requireActivity())
    .setTitle(R.string.mark_as_read_title)
    .setView(dialogView)
    .setPositiveButton(R.string.mark_as_read_positive) {_, _ ->
      val values = ContentValues()

      values.put(BookContract.ratingColumn, dialog!!.findViewById<RatingBar>(R.id.rating).rating)
      BookContract.companion.putReadState(values)

      // Updates the single row addressed by the book's own URI; without an id the update targets
      // id 0.
      requireContext().contentResolver.update(BookContract.companion.buildBookUri(bookId ?: 0L), values, null, null)
    }
    .setNegativeButton(R.string.mark_as_read_negative, null)
    .create()
  }
}
