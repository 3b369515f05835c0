/*
 * Hands the requested global plugins, a map from plugin name to version, to the builder and
 * returns the builder's result.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion

class RequestedGlobalPluginsStep {
  suspend operator fun invoke(builder: PluginManagementState.Builder, requestedGlobalPlugins: Map<PluginName, PluginVersion>): PluginManagementState.Builder {
    return builder.requestedGlobalPlugins(requestedGlobalPlugins)
  }
}
