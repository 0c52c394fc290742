/*
 * Collects an author, a title and an optional cover image for a new book and saves them through
 * the content resolver. Prefilled text comes from the fragment arguments set by the factory
 * methods and is copied into fields in onAttach. Tapping the cover opens an image picker, and its
 * result reaches the cover view through onActivityResult. The positive button inserts the book row
 * and, if a bitmap is shown, writes it to a cover address built from the new row's URI.
 */
package name.bralarel.liferlist.books

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import name.bralarel.liferlist.R
import name.bralarel.liferlist.data.BookContract
import name.bralarel.liferlist.scaleBitmap
import java.io.OutputStream

class AddBookDialog : DialogFragment() {
  companion object {
    private var authorKey = "author"
    private var nameKey = "name"

    /**
     * Both fields start blank, so the user types the whole book.
     */
    fun newEmptyInstance(): AddBookDialog {
      return newInstance("", "")
    }

    fun newInstance(author: String, name: String): AddBookDialog {
      val fragment = AddBookDialog()
      val args = Bundle()
      args.putString(authorKey, author)
      args.putString(nameKey, name)
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * Tags the picker request so onActivityResult accepts only its own result.
   */
  private val requestCode = 2

  private var bookName = ""
  private var bookAuthor = ""

  private var coverView: ImageView? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Arguments must be set by newInstance; a fragment built any other way has no bundle and fails
    // here.
    bookName = arguments!!.getString(nameKey)!!
    bookAuthor = arguments!!.getString(authorKey)!!
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
      coverView?.setImageURI(data?.data)
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialogView = requireActivity().layoutInflater.inflate(R.layout.fragment_add_book, null)

    dialogView.findViewById<TextView>(R.id.bookAuthor).text = bookAuthor
    dialogView.findViewById<TextView>(R.id.bookName).text = bookName

    coverView = dialogView.findViewById<View>(R.id.bookImage) as ImageView
    coverView?.setOnClickListener {
      val pickImage = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
      startActivityForResult(pickImage, requestCode)
    }

    return AlertDialog.Builder(requireActivity())
    .setView(dialogView)
    .setTitle(R.string.add_book_dialog_title)
    .setPositiveButton(R.string.add_book_dialog_positive)
    { _, _ ->
      val author = dialog!!.findViewById<TextView>(R.id.bookAuthor).text.toString()
      val name = dialog!!.findViewById<TextView>(R.id.bookName).text.toString()


      val values = ContentValues().apply {
        put(BookContract.authorColumn, author)
        put(BookContract.nameColumn, name)
      }
      val bookUri = requireContext().contentResolver.insert(BookContract.companion.booksUri, values)
      // Only a bitmap-backed image is stored; any other drawable, or none, leaves the book without
      // a cover file.
      val coverDrawable = coverView?.drawable as? BitmapDrawable
      if (coverDrawable != null) {
        val bitmap = scaleBitmap(coverDrawable.bitmap, activity!!.resources)

        var out: OutputStream? = null
        try {
          // The cover address is built from the URI returned by the insert, so the row must be
          // inserted first.
          out = requireContext().contentResolver.openOutputStream( BookContract.companion.buildCoverUriFromBook(bookUri!!))
          bitmap.compress(Bitmap.CompressFormat.JPEG , 80, out)
        } finally {
          // Closed in finally so the stream is released even when compression throws.
          out?.close()
        }

        bitmap.recycle()
      }
    }
    .setNegativeButton(R.string.add_book_dialog_negative, null)
    .create()
  }
}
