/*
 * Hands the proposed workspace update config, which may be null, to the builder's workspaceUpdate
 * call and returns its result.
 */
package fleet.settings.plugin

import fleet.bundles.ResolvedPluginsConfig

class WorkspaceUpdateStep {
  suspend operator fun invoke(builder: PluginManagementState.Builder, workspaceUpdateProposedConfig: ResolvedPluginsConfig?): PluginManagementState.Builder {
    return builder.workspaceUpdate(workspaceUpdateProposedConfig)
  }
}
