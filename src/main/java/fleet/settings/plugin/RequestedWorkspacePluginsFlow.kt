/*
 * Computes the plugin name-to-version map requested for the shared workspace by reading the
 * plugins-to-install key from the project settings file and passing it through
 * calculateRequestedPlugins.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import fleet.bundles.PluginsConfig
import fleet.bundles.calculateRequestedPlugins
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.plugins.pluginsToInstallKey
import fleet.common.settings.SettingsFileLocation
import fleet.common.settings.querySettingsKey

internal object RequestedWorkspacePluginsFlow : () -> Map<PluginName, PluginVersion> {
    override fun invoke(): Map<PluginName, PluginVersion> {
        // Only the first shared workspace root is used; with no root or no directory address the
        // result is an empty map, while an unset key gives an empty plugin list instead.
        return SharedWorkspaceRootEntity.all().firstOrNull()?.dirAddress?.let { projectRoot ->
            calculateRequestedPlugins(PluginsConfig(querySettingsKey(SettingsFileLocation.Project(projectRoot), pluginsToInstallKey) ?: emptyList()))
        } ?: emptyMap()
    }
}
