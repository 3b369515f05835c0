// Stand-in for the host IDE's list component: items, the cursor and the selection, kept by item key.
package noria.ui.components.list

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import noria.Node
import noria.NoriaContext
import noria.StateCell
import noria.state
import kotlin.reflect.KClass

class ListItem<T>(val key: Any, val data: T, val keyType: KClass<*>, val selectable: Boolean = true, val content: (NoriaContext, ListItemOpts) -> Unit)

data class ListItemOpts(val isSelected: Boolean, val isCursor: Boolean)

data class ListViewOptions(val alwaysShowScroller: Boolean = false, val keyboardNavigation: Boolean = false, val padding: Dp = 0.dp)

class ListModel<T>(val items: List<ListItem<T>>, val cursor: StateCell<Any?>, val selection: StateCell<Set<Any?>>) {
  val cursorIndex: Int? get() = items.indexOfFirst { it.key == cursor.value }.takeIf { it >= 0 }
}

@Suppress("UNUSED_PARAMETER")
fun <T> NoriaContext.listModel(items: List<ListItem<T>>, options: ListViewOptions = ListViewOptions()) =
  ListModel(items, state<Any?> { null }, state { emptySet() })

fun <T> NoriaContext.list(model: ListModel<T>) = add(Node("list", data = model)) {
  val selection = read(model.selection)
  val cursor = read(model.cursor)
  model.items.forEach { item ->
    scoped("row:${item.key}") {
      val opts = ListItemOpts(item.key in selection, item.key == cursor)
      ui.rowKey = item.key
      add(Node("item", (if (opts.isCursor) ">" else "") + (if (opts.isSelected) "*" else ""), item.key)) { item.content(this, opts) }
      ui.rowKey = null
    }
  }
}

@Suppress("UNUSED_PARAMETER")
fun defaultListCellModifier(colors: ItemCellColors): Modifier = Modifier
