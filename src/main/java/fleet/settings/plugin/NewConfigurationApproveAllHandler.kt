/*
 * Handles a UI event by logging, then handing the plugin scope a change that signs an approval for
 * the captured resolved config through changeAsync.
 */
package fleet.settings.plugin

import fleet.bundles.ResolvedPluginsConfig
import fleet.frontend.FrontendPlugins
import fleet.kernel.plugins.PluginScope
import noria.ui.events.HandlerScope

class NewConfigurationApproveAllHandler(val pluginScope: PluginScope, val config: ResolvedPluginsConfig): (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    FrontendPlugins.log.info("Singing frontend-only approval due to Approve All was pressed for New Configuration")
    // Unlike the workspace handler, only this one approval is signed, with no shared workspace
    // entity.
    pluginScope.changeAsync(SignNewConfigurationApproval(config))
  }
}
