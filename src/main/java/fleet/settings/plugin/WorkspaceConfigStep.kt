/*
 * Hands a resolved workspace plugins config to the builder's workspaceConfig call and returns that
 * call's result.
 */
package fleet.settings.plugin

import fleet.bundles.ResolvedPluginsConfig

class WorkspaceConfigStep {
  suspend operator fun invoke(builder: PluginManagementState.Builder, workspaceConfig: ResolvedPluginsConfig): PluginManagementState.Builder {
    return builder.workspaceConfig(workspaceConfig)
  }
}
