/*
 * Shows the book currently in progress and a two-week graph of pages read per day. onCreateView
 * binds the views, wires the buttons that open dialogs, and starts two cursor loaders whose
 * queries buildLoader defines. onLoadFinished turns the in-progress cursor into a Book for the
 * book property, whose setter fills the views and the cover. It turns the daily cursor into graph
 * points. setCurrentBookVisible shows either the current-book controls or the select-book area,
 * never both.
 */
package name.bralarel.liferlist.books

import android.database.Cursor
import android.os.Bundle
import android.provider.OpenableColumns
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import name.bralarel.libs.graph.GraphPoint
import name.bralarel.libs.graph.GraphView
import name.bralarel.liferlist.Constants
import name.bralarel.liferlist.R
import name.bralarel.liferlist.model.Book
import name.bralarel.liferlist.data.BookContract
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class ProfileFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor> {
  companion object {
    fun newInstance(): ProfileFragment {
      return ProfileFragment()
    }
  }

  /**
   * Day and month labels for the graph points, such as 5.03.
   */
  private val dateFormat = SimpleDateFormat("d.MM")

  private var coverView: ImageView? = null
  private var authorView: TextView? = null
  private var nameView: TextView? = null
  private var progressBar: ProgressBar? = null
  private var progressTextView: TextView? = null
  private var historyGraph: GraphView? = null

  private var currentBookContainer: View? = null
  private var selectBookContainer: View? = null
  private var stopReadingAndDoneContainer: View? = null
  private var setProgressButton: View? = null

  private var stopReadingButton: Button? = null
  private var doneButton: Button? = null

  private var selectBookButton: Button? = null

  /**
   * The setter refreshes the views before storing the value, so assigning null hides the
   * current-book area and shows the select-book area.
   */
  var book: Book? = null
    set(value) {
      if (value == null) {
        setCurrentBookVisible(false)
      } else {
        setCurrentBookVisible(true)

        authorView?.text = value.author
        nameView?.text = value.name
        progressBar?.max = value.pages
        progressBar?.progress = value.currentPage
        progressTextView?.text = requireContext().getString(R.string.progress_text_template, value.currentPage,
          value.pages)

        val uri = BookContract.companion.buildCoverUri(value.id)
        val cursor = requireActivity().contentResolver?.query(uri, null, null, null, null)
        // Without a cover row the image is blanked; setImageResource(0) clears whatever was shown.
        if (cursor == null || cursor.count == 0) {
          coverView?.setImageResource(0)
        } else {
          cursor.moveToFirst()
          // An empty cover file means the book has no image
          if (cursor.getInt(cursor.getColumnIndex(OpenableColumns.SIZE)) == 0) {
            coverView?.setImageResource(0)
          } else {
            coverView?.setImageURI(uri)
          }
        }
        // Closed on every path, including when the query returned no rows.
        cursor?.close()
      }
      field = value
    }

  // Start of the local day containing the calendar's time
  private fun toDayMillis(calendar: Calendar): Long {
    val timeZone = TimeZone.getDefault()
    // Adding the zone offset shifts the instant into local time, and the whole-day division then
    // truncates it. Example with a +3 h offset: 22:00 UTC on day 1 is 86,400,000 + 79,200,000 ms.
    // Adding 10,800,000 gives 176,400,000, which divides to day 2 and returns 172,800,000. The
    // comparison in onLoadFinished needs this value to equal the day value stored in the analytics
    // rows.
    return (calendar.timeInMillis + timeZone.getOffset(calendar.timeInMillis)) / 24 / 60 / 60 / 1000 * 1000 * 60 * 60 * 24
  }

  private fun setCurrentBookVisible(visible: Boolean) {
    currentBookContainer?.visibility = if (visible) View.VISIBLE else View.GONE
    stopReadingAndDoneContainer?.visibility = if (visible) View.VISIBLE else View.GONE
    setProgressButton?.visibility = if (visible) View.VISIBLE else View.GONE
    selectBookContainer?.visibility = if (!visible) View.VISIBLE else View.GONE
  }

  override fun onCreateLoader(id: Int, args: Bundle?) = buildLoader(id, args)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_profile, container, false)
    currentBookContainer = view.findViewById(R.id.currentBookContainer)
    selectBookContainer = view.findViewById(R.id.selectBookContainer)
    stopReadingAndDoneContainer = view.findViewById(R.id.stopReadingAndDoneContainer)
    setProgressButton = view.findViewById(R.id.setProgressButton)
    stopReadingButton = view.findViewById<View>(R.id.stopReadingButton) as Button
    doneButton = view.findViewById<View>(R.id.doneButton) as Button
    selectBookButton = view.findViewById<View>(R.id.selectBookButton) as Button
    coverView = view.findViewById<View>(R.id.currentBookImage) as ImageView
    authorView = view.findViewById<View>(R.id.currentBookAuthor) as TextView
    nameView = view.findViewById<View>(R.id.currentBookName) as TextView
    progressBar = view.findViewById<View>(R.id.currentBookProgress) as ProgressBar
    progressTextView = view.findViewById<View>(R.id.currentBookProgressText) as TextView
    historyGraph = view.findViewById<View>(R.id.readHistory) as GraphView
    // Starts in the no-book state until the in-progress loader delivers a row.
    setCurrentBookVisible(false)

    selectBookButton?.setOnClickListener {
      CursorDialog.newInstance().show(fragmentManager, null)
    }
    stopReadingButton?.setOnClickListener {
      CursorDialog.newInstance().show(fragmentManager, null)
    }
    setProgressButton?.setOnClickListener {
      // The progress and done buttons act only while a book is loaded, passing its id and current
      // values to the dialogs.
      book?.let {
        UpdateProgressDialog.newInstance(it.id, it.currentPage, it.pages).show(fragmentManager, null)
      }
    }
    doneButton?.setOnClickListener { 
      book?.let {
        MarkAsReadDialog.newInstance(it.id, it.rating).show(fragmentManager, null)
      }
    }
    // Both loaders report to this fragment; onLoadFinished tells them apart by loader id.
    LoaderManager.getInstance(this).initLoader(Constants.currentBookLoaderId, null, this)
    LoaderManager.getInstance(this).initLoader(Constants.readHistoryLoaderId, null, this)

    return view
  }

  override fun onLoaderReset(loader: Loader<Cursor>?) {
  }

  override fun onLoadFinished(loader: Loader<Cursor>?, cursor: Cursor?) {
    if (loader?.id == Constants.currentBookLoaderId) {
      // Only the first row is used; a null or empty cursor clears the current book.
      book = if (cursor == null || cursor.count == 0)  null else {
        cursor.moveToFirst()
        val id = cursor.getLong(cursor.getColumnIndex(BookContract.idColumn))
        val author = cursor.getString(cursor.getColumnIndex(BookContract.authorColumn))
        val name = cursor.getString(cursor.getColumnIndex(BookContract.nameColumn))
        val progress = cursor.getInt(cursor.getColumnIndex(BookContract.progressColumn))
        val pageCount = cursor.getInt(cursor.getColumnIndex(BookContract.pageCountColumn))
        val rating = cursor.getFloat(cursor.getColumnIndex(BookContract.ratingColumn))
        Book(id, author, name, progress, pageCount, rating)
      }
    } else if (loader?.id == Constants.readHistoryLoaderId) {
      // One point per day for the last two weeks; days missing from the cursor count as zero
      val calendar = Calendar.getInstance()
      calendar.timeInMillis = System.currentTimeMillis()
      // Starting 14 days back and stepping one day while not past now gives 15 points, today
      // included.
      calendar.add(Calendar.DATE, -14)
      val list = ArrayList<GraphPoint>()
      if (cursor == null || cursor.count == 0) {
        while (calendar.timeInMillis <= System.currentTimeMillis()) {
          list.add(GraphPoint(dateFormat.format(calendar.time), 0f))
          calendar.add(Calendar.DATE, 1)
        }
      } else {
        cursor.moveToFirst()
        while (calendar.timeInMillis <= System.currentTimeMillis()) {
          // Rows arrive sorted by ascending day, so the cursor advances only when its row's day
          // equals the calendar day. Days with no row, and every day after the last row, get zero.
          if (cursor.isAfterLast || cursor.getLong(cursor.getColumnIndex(BookContract.dayColumn)) != toDayMillis(calendar)) {
            list.add(GraphPoint(dateFormat.format(calendar.time), 0f))
          } else {
            list.add(
                    GraphPoint(
                            dateFormat.format(calendar.time),
                            cursor.getInt(cursor.getColumnIndex(BookContract.pagesCountColumn)).toFloat()
                    )
            )
            cursor.moveToNext()
          }
          calendar.add(Calendar.DATE, 1)
        }
      }

      historyGraph?.setData(list.toTypedArray())
    }
  }

  fun buildLoader(id: Int, args: Bundle?): CursorLoader? {
    // The history query's ascending day order is what the row-matching walk in onLoadFinished
    // relies on; any other id gets no loader.
    return if (id == Constants.currentBookLoaderId) CursorLoader(requireContext(), BookContract.companion.inProgressBooksUri,
                                                        BookContract.bookProjection, null, null, null)
    else if (id == Constants.readHistoryLoaderId) CursorLoader(requireContext(), BookContract.companion.analyticsUri,
                                                      BookContract.dayAndPagesProjection, null, null,
                                                      "${BookContract.dayColumn} asc")
    else null
  }
}
