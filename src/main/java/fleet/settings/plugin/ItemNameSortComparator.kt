/*
 * Same ordering by plugin name as ItemNameComparator; every compared element must be a
 * PluginListItem.Item.
 */
package fleet.settings.plugin

import kotlin.comparisons.compareValues

class ItemNameSortComparator<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((a as PluginListItem.Item).pluginInfo.name,
                                                        (b as PluginListItem.Item).pluginInfo.name)
}
