/*
 * Creates a WorkspaceResolvedConfigApprovalEntity in a shared change scope, filling it from the
 * given plugin commands through WorkspaceApprovalEntityBody.
 */
package fleet.settings.plugin

import fleet.bundles.PluginCommand
import fleet.common.plugins.WorkspaceResolvedConfigApprovalEntity
import fleet.kernel.SharedChangeScope

class WorkspaceApprovalFactory(private val newSettings: List<PluginCommand>) :
  (SharedChangeScope) -> WorkspaceResolvedConfigApprovalEntity {
  override fun invoke(shared: SharedChangeScope): WorkspaceResolvedConfigApprovalEntity {
    return shared.new(WorkspaceResolvedConfigApprovalEntity::class) {
      WorkspaceApprovalEntityBody(newSettings).invoke(this)
    }
  }
}
