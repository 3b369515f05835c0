/*
 * Hands the set of plugin names under progress to the builder and returns the builder it gets
 * back.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName

class PluginsUnderProgressStep {
  suspend operator fun invoke(builder: PluginManagementState.Builder, pluginsUnderProgress: Set<PluginName>): PluginManagementState.Builder {
    return builder.pluginsUnderProgress(pluginsUnderProgress)
  }
}
