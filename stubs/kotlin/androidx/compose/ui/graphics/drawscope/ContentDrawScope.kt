// Stand-in for the UI layer's draw scope; nothing draws here, so nothing implements it.
package androidx.compose.ui.graphics.drawscope

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp

interface ContentDrawScope {
  val size: Size
  fun drawContent()
  fun drawRect(brush: Brush, size: Size)
  fun Dp.toPx(): Float
}
