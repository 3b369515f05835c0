/*
 * Keeps both attribute ids and creates entity instances that share this schema to read and write
 * them.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class PluginsTabGeneratedSchema(
  val lastQueryAttr: Long,
  val listItemsAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
    PluginsTabGeneratedImpl(eid, initialized, this)
}
