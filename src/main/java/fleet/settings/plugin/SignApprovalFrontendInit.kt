/*
 * Initializer that sets a frontend config approval's approved target to a Commands target wrapping
 * the given plugin command list.
 */
package fleet.settings.plugin

import fleet.bundles.PluginCommand
import fleet.common.plugins.ApproveTarget
import fleet.frontend.FrontendResolvedConfigApprovalEntity

internal class SignApprovalFrontendInit(private val newSettings: List<PluginCommand>) : (FrontendResolvedConfigApprovalEntity) -> Unit {
    override fun invoke(approval: FrontendResolvedConfigApprovalEntity) {
        approval.approvedTarget = ApproveTarget.Commands(newSettings)
    }
}
