package fleet.settings.plugin

import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData

/** The header's search field. */
internal class PluginsTabSearchField(private val textInputState: StateCell<TextInputData>) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.SearchField(textInputState)
  }
}

/** The search is one line: line breaks typed or pasted into the field are dropped. */
internal fun TextInputData.searchFieldUpdate(): TextInputData = copy(content = content.replace("\n", ""))
