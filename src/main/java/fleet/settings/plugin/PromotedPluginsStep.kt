/*
 * Hands the promoted plugin list, which may be null, to the builder and returns its result.
 */
package fleet.settings.plugin

class PromotedPluginsStep {
  suspend operator fun invoke(builder: PluginManagementState.Builder, promotedPlugins: List<BasicPluginInfo>?): PluginManagementState.Builder {
    return builder.promotedPlugins(promotedPlugins)
  }
}
