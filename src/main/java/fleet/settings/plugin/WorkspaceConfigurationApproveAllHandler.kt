/*
 * Handler for Approve All that makes the plugin scope sign both a shared workspace approval and a
 * linked frontend approval.
 */
package fleet.settings.plugin

import fleet.bundles.ResolvedPluginsConfig
import fleet.kernel.plugins.PluginScope
import noria.ui.events.HandlerScope

class WorkspaceConfigurationApproveAllHandler(val pluginScope: PluginScope, val config: ResolvedPluginsConfig): (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    pluginScope.changeAsync(SignWorkspaceAndFrontendApprovals(config))
  }
}
