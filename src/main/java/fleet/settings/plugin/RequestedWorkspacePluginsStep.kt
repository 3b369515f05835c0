/*
 * Hands the requested workspace plugins, a map from plugin name to version, to the builder and
 * returns the builder's result.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion

class RequestedWorkspacePluginsStep {
  suspend operator fun invoke(builder: PluginManagementState.Builder, requestedWorkspacePlugins: Map<PluginName, PluginVersion>): PluginManagementState.Builder {
    return builder.requestedWorkspacePlugins(requestedWorkspacePlugins)
  }
}
