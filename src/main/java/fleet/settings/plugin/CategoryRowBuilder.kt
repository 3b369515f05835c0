/*
 * Lays out a category header: the label content takes the remaining width, and the category's
 * optional button follows it.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier

class CategoryRowBuilder(private val item: PluginListItem) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    with(row) {
      Row(Modifier.weight(1f)) {
        CategoryRowContent(item).invoke(this)
      }
    }
    (item as PluginListItem.Category).buttonRender?.invoke(row)
  }
}
