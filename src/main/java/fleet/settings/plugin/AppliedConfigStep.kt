/*
 * Hands a resolved plugins config to the builder's appliedConfig call and returns that call's
 * result.
 */
package fleet.settings.plugin

import fleet.bundles.ResolvedPluginsConfig

class AppliedConfigStep {
  suspend operator fun invoke(builder: PluginManagementState.Builder, appliedConfig: ResolvedPluginsConfig): PluginManagementState.Builder {
    return builder.appliedConfig(appliedConfig)
  }
}
