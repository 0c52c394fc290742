// Stand-in for the maker's own graph library, which no registry serves: a plain view that draws
// the points as a line graph, each with its label under it, scaled to the largest value.
package name.bralarel.libs.graph

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class GraphPoint(val label: String, val value: Float)

class GraphView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
  var points = arrayOf<GraphPoint>()
    private set

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.rgb(0x30, 0x3F, 0x9F)
    strokeWidth = 4f
    textAlign = Paint.Align.CENTER
  }

  fun setData(data: Array<GraphPoint>) {
    points = data
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    val max = points.maxOfOrNull { it.value }?.coerceAtLeast(1f) ?: return
    val step = width.toFloat() / points.size
    // Small enough that neighbouring labels don't overlap.
    paint.textSize = step / 3
    val bottom = height - paint.textSize * 2
    var previous: Pair<Float, Float>? = null
    points.forEachIndexed { index, point ->
      val x = step * (index + 0.5f)
      val y = bottom - (bottom - paint.textSize) * point.value / max
      canvas.drawText(point.label, x, height - paint.textSize / 2, paint)
      canvas.drawCircle(x, y, 6f, paint)
      previous?.let { canvas.drawLine(it.first, it.second, x, y, paint) }
      previous = x to y
    }
  }
}
