/*
 * Supplies an empty persistent map as the initial plugin-version state; lookups by plugin name
 * return null until it's filled.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentHashMapOf

internal object PluginVersionsInitialState : () -> PersistentMap<PluginName, PluginVersion> {
  override fun invoke(): PersistentMap<PluginName, PluginVersion> =
    persistentHashMapOf()
}
