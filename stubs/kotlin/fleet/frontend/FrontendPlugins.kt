// Stand-in for the host IDE's frontend plugin approvals and log.
package fleet.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.impl.PlainEntity
import fleet.bundles.ResolvedPluginsConfig
import fleet.common.plugins.ApproveTarget
import fleet.common.plugins.WorkspaceResolvedConfigApprovalEntity
import fleet.util.logging.KLogger
import host.Host

object FrontendPlugins {
  val log = KLogger("fleet.frontend.plugins")
}

class FrontendResolvedConfigApprovalEntity : PlainEntity() {
  lateinit var approvedTarget: ApproveTarget
}

class PluginsConfigApproval : PlainEntity() {
  lateinit var workspaceApproval: WorkspaceResolvedConfigApprovalEntity
}

fun ChangeScope.signApprovalForWorkspaceConfig(config: ResolvedPluginsConfig) =
  new(FrontendResolvedConfigApprovalEntity::class) { approvedTarget = ApproveTarget.Config(config) }

fun currentWorkspaceIsLocal() = Host.current.isLocal
