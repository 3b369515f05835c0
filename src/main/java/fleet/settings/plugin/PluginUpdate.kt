package fleet.settings.plugin

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity

import fleet.bundles.PluginName

/**
 * Removed together with its owning PluginsTab.
 */
interface PluginUpdate : LegacyEntity {
  /**
   * Cascade delete to all of the [PluginUpdate]s related to an [PluginsTab]
   */
  @CascadeDeleteBy
  var pluginsTab: PluginsTab

  /**
   * Indexed so updates can be found by plugin name.
   */
  @Indexed
  var plugin: PluginName

  var mpUpdateId: Int

  var version: String

  var size: Int
}
