/*
 * Builds a HeaderLayout whose search field is bound to the shared text input state, and whose body
 * is the given content wrapped in HeaderLayoutContent.
 */
package fleet.settings.plugin

import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.components.HeaderLayout

internal class MainDetailContent(private val textInputState: StateCell<TextInputData>) :
  (NoriaContext, (NoriaContext) -> Unit) -> Unit {
  override fun invoke(context: NoriaContext, content: (NoriaContext) -> Unit) {
    context.HeaderLayout(
      searchField = PluginsTabSearchField(textInputState),
      content = HeaderLayoutContent(content),
    )
  }
}
