/*
 * Wraps a category's content in a vertically centered, horizontally padded Row before building its
 * children.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import noria.NoriaContext

class CategoryWithModifier(
  private val item: PluginListItem,
) : (NoriaContext) -> Unit {
  override fun invoke(row: NoriaContext) {
    // The padding is 12 dp at the start and 8 dp at the end, and the children are centered
    // vertically.
    row.Row(
      Modifier.padding(start = 12.dp, end = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      CategoryRowBuilder(item).invoke(this)
    }
  }
}
