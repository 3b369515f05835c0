package fleet.settings.plugin

import fleet.common.plugins.WorkspaceResolvedConfigApprovalEntity
import fleet.frontend.PluginsConfigApproval

/**
 * Points the config approval at the captured workspace approval entity, replacing any earlier one.
 */
internal class PluginsTabViewKtSignApproval21(private val workspaceApproval: WorkspaceResolvedConfigApprovalEntity) : Function1<PluginsConfigApproval, Unit> {
    override fun invoke(it: PluginsConfigApproval) {
        it.workspaceApproval = workspaceApproval
    }
}
