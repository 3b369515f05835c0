/*
 * Initializer for a workspace approval entity that sets its approved target to a Commands target
 * built from the given plugin command list.
 */
package fleet.settings.plugin

import fleet.bundles.PluginCommand
import fleet.common.plugins.ApproveTarget
import fleet.common.plugins.WorkspaceResolvedConfigApprovalEntity

internal class WorkspaceApprovalEntityBody(private val newSettings: List<PluginCommand>) : (WorkspaceResolvedConfigApprovalEntity) -> Unit {
    override fun invoke(approval: WorkspaceResolvedConfigApprovalEntity) {
        approval.approvedTarget = ApproveTarget.Commands(newSettings)
    }
}
