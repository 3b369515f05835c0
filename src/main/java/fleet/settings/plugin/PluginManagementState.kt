/*
 * Holds one immutable snapshot of the plugin management state: the search query, the applied and
 * workspace resolved configs, the requested plugin versions per scope, an optional proposed
 * workspace update, optional promoted plugins and the names of plugins currently in progress. The
 * nested Builder gathers these values one at a time through chained setters. build() turns them
 * into a state once the three required values are present and fills the missing request maps and
 * in-progress set with empty defaults.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import fleet.bundles.ResolvedPluginsConfig

/**
 * Only workspaceUpdateProposedConfig and promotedPlugins are nullable, and for them null means
 * absent rather than empty.
 */
data class PluginManagementState(
  val query: String,
  val appliedConfig: ResolvedPluginsConfig,
  val workspaceConfig: ResolvedPluginsConfig,
  val requestedGlobalPlugins: Map<PluginName, PluginVersion>,
  val requestedWorkspacePlugins: Map<PluginName, PluginVersion>,
  val workspaceUpdateProposedConfig: ResolvedPluginsConfig?,
  val promotedPlugins: List<BasicPluginInfo>?,
  val pluginsUnderProgress: Set<PluginName>,
) {

  /**
   * Each setter mutates this builder and returns it, so calls can be chained in any order, and a
   * repeated call for a field overwrites its earlier value. As a data class, copy() yields a
   * second builder that starts from the same field values.
   */
  data class Builder(
    private var query: String? = null,
    private var appliedConfig : ResolvedPluginsConfig? = null,
    private var workspaceConfig: ResolvedPluginsConfig? = null,
    private var requestedGlobalPlugins: Map<PluginName, PluginVersion>? = null,
    private var requestedWorkspacePlugins: Map<PluginName, PluginVersion>? = null,
    private var workspaceUpdateProposedConfig: ResolvedPluginsConfig? = null,
    private var promotedPlugins: List<BasicPluginInfo>?  = null,
    private var pluginsUnderProgress: Set<PluginName>? = null,
  ) {

    fun query(query: String) = this.apply { this.query = query }

    fun appliedConfig(appliedConfig: ResolvedPluginsConfig) = this.apply { this.appliedConfig = appliedConfig }

    fun workspaceConfig(workspaceConfig: ResolvedPluginsConfig) = this.apply { this.workspaceConfig = workspaceConfig }

    fun requestedGlobalPlugins(requestedGlobalPlugins: Map<PluginName, PluginVersion>) = this.apply { this.requestedGlobalPlugins = requestedGlobalPlugins }

    fun requestedWorkspacePlugins(requestedWorkspacePlugins: Map<PluginName, PluginVersion>) = this.apply { this.requestedWorkspacePlugins = requestedWorkspacePlugins }

    /**
     * Unlike the setters for required values, this one accepts null, so it can clear a proposed
     * update that was set earlier.
     */
    fun workspaceUpdate(workspaceUpdateProposedConfig: ResolvedPluginsConfig?) = this.apply { this.workspaceUpdateProposedConfig = workspaceUpdateProposedConfig }

    /**
     * Accepts null, so an earlier promoted list can be cleared back to the unset state.
     */
    fun promotedPlugins(promotedPlugins: List<BasicPluginInfo>?) = this.apply { this.promotedPlugins = promotedPlugins }

    fun pluginsUnderProgress(pluginsUnderProgress: Set<PluginName>) = this.apply { this.pluginsUnderProgress = pluginsUnderProgress }

    // Returns null until query, appliedConfig and workspaceConfig are all set
    fun build(): PluginManagementState? =
        query?.let { query ->
          appliedConfig?.let { appliedConfig ->
            workspaceConfig?.let{ workspaceConfig ->
              val requestedGlobalPlugins = requestedGlobalPlugins ?: emptyMap()
              // Example: a builder given only query, appliedConfig and workspaceConfig builds a
              // state with two empty request maps, an empty in-progress set and null for both
              // optional fields.
              val requestedWorkspacePlugins = requestedWorkspacePlugins ?: emptyMap()
              val pluginsUnderProgress = pluginsUnderProgress ?: emptySet()
              // promotedPlugins stays null when unset, which keeps "no promoted list" distinct from an
              // empty list.
              PluginManagementState(query, appliedConfig, workspaceConfig, requestedGlobalPlugins, requestedWorkspacePlugins, workspaceUpdateProposedConfig, promotedPlugins, pluginsUnderProgress)
            }
          }
        }
  }
}
