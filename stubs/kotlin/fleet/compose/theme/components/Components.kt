// Stand-in for the host IDE's themed components: text, buttons, progress, menus.
@file:Suppress("UNUSED_PARAMETER")
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.compose.theme.keys.TextStyleKey
import fleet.compose.theme.keys.TextStyleKeys
import noria.Node
import noria.NoriaContext
import noria.model.ActionContext
import noria.ui.components.list.ListItemOpts
import noria.ui.events.HandlerScope

fun NoriaContext.UiText(text: String, modifier: Modifier = Modifier, color: Color? = null, style: TextStyleKey = TextStyleKeys.default) {
  add(Node("text", text))
}

private fun NoriaContext.button(text: String, onClick: (HandlerScope) -> Unit) {
  add(Node("button", text) { onClick(HandlerScope()) })
}

fun NoriaContext.PrimaryButton(text: String, onClick: (HandlerScope) -> Unit) = button(text, onClick)
fun NoriaContext.Button(text: String, onClick: (HandlerScope) -> Unit) = button(text, onClick)
fun NoriaContext.SmallButton(text: String, onClick: (HandlerScope) -> Unit) = button(text, onClick)

fun NoriaContext.Spinner() {
  add(Node("text", "(spinner)"))
}

fun NoriaContext.IndeterminateProgress(height: Dp) {
  add(Node("text", "(progress)"))
}

class ItemCellColors

fun itemCellColors(opts: ListItemOpts) = ItemCellColors()

val defaultIconSize = DpSize(16.dp, 16.dp)

sealed class MenuItem(val title: String, val enabled: Boolean) {
  class Action(title: String, enabled: Boolean = true, val action: (ActionContext) -> Unit) : MenuItem(title, enabled)
}

/** The items of an open popup or menu; the user clicks one by its title. */
fun NoriaContext.menu(items: List<MenuItem>) = add(Node("menu")) {
  items.forEach { item -> add(Node("button", item.title, enabled = item.enabled) { (item as MenuItem.Action).action(ActionContext()) }) }
}

/** A right-click menu over [content]; its items are asked for when the user opens it. */
fun NoriaContext.withMenu(items: (NoriaContext, ActionContext) -> List<MenuItem>, content: NoriaContext.() -> Unit) = add(Node("host")) {
  content()
  if (ui.open == ui.rowKey to "menu") menu(items(this, ActionContext()))
}
