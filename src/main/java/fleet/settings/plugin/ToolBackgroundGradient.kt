package fleet.settings.plugin

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.dp

// Draws the content, then a 10dp gradient from the tool background to transparent over its top edge.
internal class ToolBackgroundGradient(private val toolBackgroundColor: Color) : (ContentDrawScope) -> Unit {
  override fun invoke(scope: ContentDrawScope) {
    // Content is drawn first so the gradient paints over its top edge instead of being hidden
    // beneath it.
    scope.drawContent()
    // Converting dp to pixels needs the scope's density.
    val ySize = scope.run { 10.dp.toPx() }
    val brush = Brush.verticalGradient(
      listOf(toolBackgroundColor, Color.Transparent),
      endY = ySize,
    )
    // The rect height equals endY, so the fade reaches full transparency exactly at its bottom
    // edge.
    scope.drawRect(brush, size = Size(scope.size.width, ySize))
  }
}
