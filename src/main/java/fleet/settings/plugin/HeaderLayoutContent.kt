/*
 * Wraps a content lambda so it renders under a modifier that draws ToolBackgroundGradient over it.
 */
package fleet.settings.plugin

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import noria.NoriaContext
import noria.ui.withModifier

internal class HeaderLayoutContent(private val content: (NoriaContext) -> Unit) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // Read on each invoke, so the gradient uses the theme current at render time.
    val toolBackgroundColor = context.getTheme().get(ThemeKeys.toolBackground)
    context.withModifier(Modifier.drawWithContent(ToolBackgroundGradient(toolBackgroundColor)), content)
  }
}
