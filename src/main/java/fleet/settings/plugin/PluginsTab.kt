/*
 * Declares a database entity that holds a plugin list and its last query.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.LegacyEntity
import noria.ui.components.list.ListItem

interface PluginsTab : LegacyEntity {
  var listItems: List<ListItem<PluginListItem>>
  var lastQuery: String
}
