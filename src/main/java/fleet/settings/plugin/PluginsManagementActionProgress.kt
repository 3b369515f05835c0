/*
 * Declares a database entity pairing an indexed plugin name with a stored PluginInstalledState.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity

import fleet.bundles.PluginName

interface PluginsManagementActionProgress : LegacyEntity {

  @Indexed
  var name: PluginName

  var oldState: PluginInstalledState
}
