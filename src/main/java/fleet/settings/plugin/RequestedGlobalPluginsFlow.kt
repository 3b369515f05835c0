/*
 * Computes the requested plugin versions from the default config's commands combined with the
 * commands stored under the plugins-to-install setting.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import fleet.bundles.PluginsConfig
import fleet.bundles.calculateRequestedPlugins
import fleet.common.plugins.pluginsToInstallKey
import fleet.common.settings.querySettingsKey

class RequestedGlobalPluginsFlow(private val defaultConfig: PluginsConfig) : () -> Map<PluginName, PluginVersion> {
  override fun invoke(): Map<PluginName, PluginVersion> {
    // The setting is queried on every invoke, so a changed setting shows up in the next result.
    val globalCommands = querySettingsKey(pluginsToInstallKey)
    return calculateRequestedPlugins(
      PluginsConfig(
        defaultConfig
          .commands + globalCommands,
      ),
    )
  }
}
