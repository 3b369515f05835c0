/*
 * Run inside a shared change scope, creates a new workspace approval entity targeting the captured
 * config and returns it.
 */
package fleet.settings.plugin

import fleet.bundles.ResolvedPluginsConfig
import fleet.common.plugins.WorkspaceResolvedConfigApprovalEntity
import fleet.kernel.SharedChangeScope

class SharedWorkspaceApprovalCreator(val config: ResolvedPluginsConfig): (SharedChangeScope) -> WorkspaceResolvedConfigApprovalEntity {
  override fun invoke(shared: SharedChangeScope): WorkspaceResolvedConfigApprovalEntity {
    // The target is set in the creation block, so the entity is created already holding it.
    return shared.new(WorkspaceResolvedConfigApprovalEntity::class) { WorkspaceApprovalTargetSetter(config)(this) }
  }
}
