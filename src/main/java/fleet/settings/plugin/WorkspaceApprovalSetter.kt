/*
 * Sets a local PluginsConfigApproval's workspace approval to the captured entity, linking the
 * frontend approval to the shared one.
 */
package fleet.settings.plugin

import fleet.common.plugins.WorkspaceResolvedConfigApprovalEntity
import fleet.frontend.PluginsConfigApproval

class WorkspaceApprovalSetter(val workspaceApproval: WorkspaceResolvedConfigApprovalEntity): (PluginsConfigApproval) -> Unit {
  override fun invoke(approval: PluginsConfigApproval) {
    approval.workspaceApproval = workspaceApproval
  }
}
