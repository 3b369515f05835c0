// Stand-in for the UI layer's colours and brushes (no pixels are drawn).
package androidx.compose.ui.graphics

@JvmInline
value class Color(val argb: Long) {
  companion object {
    val Transparent = Color(0)
  }
}

class Brush(val colors: List<Color>) {
  companion object {
    @Suppress("UNUSED_PARAMETER")
    fun verticalGradient(colors: List<Color>, endY: Float) = Brush(colors)
  }
}
