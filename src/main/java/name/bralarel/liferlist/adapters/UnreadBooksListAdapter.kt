package name.bralarel.liferlist.adapters

import android.content.Context
import android.support.v4.widget.SimpleCursorAdapter
import name.bralarel.liferlist.data.BookContract

/**
 * Shows each book's name with its author under it.
 */
class UnreadBooksListAdapter(context: Context) : SimpleCursorAdapter(context, android.R.layout.simple_list_item_2,
  null, arrayOf(BookContract.nameColumn, BookContract.authorColumn), intArrayOf(android.R.id.text1, android.R.id.text2), 0)
