// Stand-in for the host IDE's workspace root entity.
package fleet.common.fs

import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.impl.PlainEntity
import fleet.api.FileAddress

class SharedWorkspaceRootEntity : PlainEntity() {
  lateinit var dirAddress: FileAddress

  companion object {
    fun all() = byEntityType(SharedWorkspaceRootEntity::class)
  }
}
