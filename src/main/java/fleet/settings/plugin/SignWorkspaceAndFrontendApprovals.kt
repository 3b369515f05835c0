package fleet.settings.plugin

import com.jetbrains.rhizomedb.ChangeScope
import fleet.bundles.ResolvedPluginsConfig
import fleet.frontend.FrontendPlugins
import fleet.frontend.PluginsConfigApproval
import fleet.kernel.shared

class SignWorkspaceAndFrontendApprovals(val config: ResolvedPluginsConfig): (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    FrontendPlugins.log.info { "Singing approvals for both workspace and frontend due to Approve All was pressed for New Workspace Configuration" }
    // The workspace approval is created in the shared part of the database, the frontend one locally
    val workspaceApproval = changeScope.shared(SharedWorkspaceApprovalCreator(config))
    // Must come after the shared entity exists so this local approval can reference it; reversing
    // the order leaves nothing to link.
    changeScope.new(PluginsConfigApproval::class) { WorkspaceApprovalSetter(workspaceApproval)(this) }
  }
}
