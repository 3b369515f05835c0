/*
 * Wraps a category header row as a list item renderer, fixing the row height and delegating layout
 * to CategoryWithModifier.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts
import noria.ui.withModifier

class CategoryListItemContent(
  private val item: PluginListItem,
) : (NoriaContext, ListItemOpts) -> Unit {
  override fun invoke(row: NoriaContext, opts: ListItemOpts) {
    // The fixed 28 dp height applies to the whole category row, whatever its content.
    row.withModifier(Modifier.height(28.dp)) {
      CategoryWithModifier(item).invoke(this)
    }
  }
}
