// Stand-in for the host IDE's workspace and mode queries.
package fleet.common

import com.jetbrains.rhizomedb.impl.PlainEntity
import com.jetbrains.rhizomedb.singletonOrNull
import host.Host

class WorkspaceEntity : PlainEntity() {
  var workspaceHostId: String? = null
}

fun currentWorkspace(): WorkspaceEntity? = singletonOrNull(WorkspaceEntity::class)

fun isInternalMode() = Host.current.internalMode
