// Stand-in for the host IDE's split view options (no layout here).
package noria.ui.components.split

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import noria.NoriaContext

enum class SplitPart { FIRST, SECOND }

sealed class StretchPolicy {
  data class PartPreserve(val part: SplitPart, val size: Dp, val minSize: Dp, val snap: Snap) : StretchPolicy()
  enum class Snap { Disabled }
}

data class SplitViewOptions(val borderColor: Color? = null)

fun NoriaContext.defaultSplitViewOptions() = SplitViewOptions()
