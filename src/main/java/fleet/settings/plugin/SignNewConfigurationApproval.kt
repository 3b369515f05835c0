/*
 * Database change that signs a workspace-config approval for the captured config, as used by
 * NewConfigurationApproveAllHandler.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.ChangeScope
import fleet.bundles.ResolvedPluginsConfig
import fleet.frontend.signApprovalForWorkspaceConfig

class SignNewConfigurationApproval(val config: ResolvedPluginsConfig): (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    changeScope.signApprovalForWorkspaceConfig(config)
  }
}
