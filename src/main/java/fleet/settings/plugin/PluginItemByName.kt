/*
 * Orders plugin list items by the name in their plugin info.
 */
package fleet.settings.plugin

import kotlin.comparisons.compareValues

class PluginItemByName : Comparator<PluginListItem.Item> {
  override fun compare(a: PluginListItem.Item, b: PluginListItem.Item): Int {
    // compareValues puts a null name before any non-null one.
    return compareValues(a.pluginInfo.name, b.pluginInfo.name)
  }
}
