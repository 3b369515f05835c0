/*
 * Draws a category label: its bold name, then its item count in dimmed text.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

class CategoryRowContent(private val item: PluginListItem) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    // Only Category items are accepted; any other kind throws ClassCastException.
    val category = item as PluginListItem.Category
    row.UiText(category.name, style = TextStyleKeys.defaultBold)
    // This 6 dp gap separates the name from the count.
    row.Spacer(Modifier.width(6.dp))

    // The count is rendered as plain text, so a category of size 3 shows "3" in the dimmed color.
    row.UiText(
      category.size.toString(),
      color = row.theme[ThemeKeys.textDimmed],
      style = TextStyleKeys.default
    )

    if (category.buttonRender != null) {
      // gap before the button rendered by the enclosing row
      row.Spacer(Modifier.width(8.dp))
    }
  }
}
