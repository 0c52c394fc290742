/*
 * Helpers for a shallow copy of a string array and for shrinking a picture to the cover box.
 */
package name.bralarel.liferlist

import android.content.res.Resources
import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.min

fun Array<out String>.copyArray(): Array<String> = Array(size) { this[it] }

/**
 * Scales the bitmap, keeping its aspect ratio, to fit the cover size that the layouts show.
 */
fun scaleBitmap(bitmap: Bitmap, resources: Resources): Bitmap {
  // The smaller ratio makes both sides fit. For example, a 400×600 picture in a 100×100 box gives
  // min(0.25, 0.167), so about 66×100.
  val scale = min(resources.getDimension(R.dimen.cover_width) / bitmap.width,
    resources.getDimension(R.dimen.cover_height) / bitmap.height)
  // A very thin picture could round one side to 0, which createScaledBitmap rejects, so each side
  // is kept at least 1.
  return Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * scale).toInt()),
    max(1, (bitmap.height * scale).toInt()), true)
}
