// Stand-in for the host IDE's UI components: text input, popup button, header layout, main/detail split.
package noria.ui.components

import androidx.compose.ui.Modifier
import fleet.frontend.icons.IconKey
import noria.Node
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.components.list.ListModel
import noria.ui.components.list.list
import noria.ui.components.split.SplitViewOptions
import noria.ui.components.split.StretchPolicy

class TextInputModel(val state: StateCell<TextInputData>, val onChange: () -> Unit)
class TextInputStyle

fun textInputModel(state: StateCell<TextInputData>, onChange: () -> Unit) = TextInputModel(state, onChange)
fun defaultTextInputStyle() = TextInputStyle()
fun createTextInputData(isFocused: Boolean = false) = TextInputData(isFocused = isFocused)

@Suppress("UNUSED_PARAMETER")
fun NoriaContext.textInput(model: TextInputModel, icon: IconKey, modifier: Modifier = Modifier, placeholder: String = "", style: TextInputStyle = TextInputStyle()) {
  add(Node("input", placeholder, model))
}

enum class PopupPlace { Right }
enum class PopupDirection { TopToBottom }
data class PopupPosition(val place: PopupPlace, val direction: PopupDirection)

/** The "…" button of a list row; its content is drawn while the user has it open. */
@Suppress("UNUSED_PARAMETER")
fun NoriaContext.iconPopupButton(icon: IconKey, position: PopupPosition, content: NoriaContext.() -> Unit) {
  add(Node("popup", "…")) { if (ui.open == ui.rowKey to "popup") content() }
}

fun NoriaContext.HeaderLayout(searchField: (NoriaContext) -> Unit, content: (NoriaContext) -> Unit) {
  searchField(this)
  content(this)
}

/** The header gets the list to draw; the detail pane draws the item at the list's cursor. */
@Suppress("UNUSED_PARAMETER")
fun <T> NoriaContext.MainDetail(
  model: ListModel<T>,
  stretchPolicy: StretchPolicy,
  options: SplitViewOptions,
  header: (NoriaContext, (NoriaContext) -> Unit) -> Unit,
  detail: (NoriaContext, T, Any?) -> Unit,
) {
  header(this) { it.list(model) }
  add(Node("details")) {
    val i = model.cursorIndex ?: return@add
    val item = model.items[i]
    scoped("detail:${item.key}") { detail(this, item.data, i) }
  }
}
