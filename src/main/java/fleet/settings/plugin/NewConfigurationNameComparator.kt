/*
 * Orders PluginListItem.NewConfigurationItem elements by plugin name; passing any other element
 * type fails the cast.
 */
package fleet.settings.plugin

import kotlin.comparisons.compareValues

class NewConfigurationNameComparator<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((a as PluginListItem.NewConfigurationItem).pluginInfo.name,
                                                        (b as PluginListItem.NewConfigurationItem).pluginInfo.name)
}
