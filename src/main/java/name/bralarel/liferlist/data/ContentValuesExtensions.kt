/*
 * ContentValues helpers: a filter down to an allowed key set, and int and long puts that return
 * the receiver for chaining.
 */
package name.bralarel.liferlist.data

import android.content.ContentValues

fun ContentValues.retainKeys(keys: Array<String>) {
  // filter copies the keys into a new list first, so removing them never changes the key set while
  // it is being iterated.
  keySet().filter { it !in keys }.forEach { remove(it) }
}

fun ContentValues.putInt(key: String, value: Int): ContentValues = apply { put(key, value) }

fun ContentValues.putLong(key: String, value: Long): ContentValues = apply { put(key, value) }
