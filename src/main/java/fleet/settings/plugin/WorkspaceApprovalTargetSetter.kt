/*
 * Sets a workspace approval entity's approved target to the config case of ApproveTarget, wrapping
 * the captured resolved config.
 */
package fleet.settings.plugin

import fleet.bundles.ResolvedPluginsConfig
import fleet.common.plugins.ApproveTarget
import fleet.common.plugins.WorkspaceResolvedConfigApprovalEntity

class WorkspaceApprovalTargetSetter(val config: ResolvedPluginsConfig): (WorkspaceResolvedConfigApprovalEntity) -> Unit {
  override fun invoke(approval: WorkspaceResolvedConfigApprovalEntity) {
    approval.approvedTarget = ApproveTarget.Config(config)
  }
}
