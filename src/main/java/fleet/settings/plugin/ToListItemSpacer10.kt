/*
 * Renders a list item as an empty 10 dp tall spacer, ignoring the item options, to give a fixed
 * vertical gap between entries.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

internal object ToListItemSpacer10 : (NoriaContext, ListItemOpts) -> Unit {
  override fun invoke(scope: NoriaContext, opts: ListItemOpts) {
    Spacer(scope, Modifier.height(10.dp))
  }
}
