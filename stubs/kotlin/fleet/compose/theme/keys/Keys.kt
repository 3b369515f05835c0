// Stand-in for the host IDE's theme and text style keys.
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color

enum class ThemeKind { Light, Dark }

class ThemeKey<T>(val of: (ThemeKind) -> T)

private fun color(light: Long, dark: Long) = ThemeKey { Color(if (it == ThemeKind.Light) light else dark) }

object ThemeKeys {
  val themeKind = ThemeKey { it }
  val toolBackground = color(0xFFF7F8FA, 0xFF2B2D30)
  val border = color(0xFFEBECF0, 0xFF1E1F22)
  val textDimmed = color(0xFF818594, 0xFF6F737A)
}

class TextStyleKey(val name: String)

object TextStyleKeys {
  val default = TextStyleKey("default")
  val defaultBold = TextStyleKey("defaultBold")
}
