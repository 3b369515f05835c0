/*
 * Initializer that links a plugins config approval to the given workspace approval entity by
 * assigning its workspaceApproval field.
 */
package fleet.settings.plugin

import fleet.common.plugins.WorkspaceResolvedConfigApprovalEntity
import fleet.frontend.PluginsConfigApproval

internal class SignApprovalWorkspaceInit(private val workspaceApproval: WorkspaceResolvedConfigApprovalEntity) : (PluginsConfigApproval) -> Unit {
    override fun invoke(approval: PluginsConfigApproval) {
        approval.workspaceApproval = workspaceApproval
    }
}
