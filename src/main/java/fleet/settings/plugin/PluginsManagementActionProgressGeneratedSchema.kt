/*
 * Holds the two attribute ids and serves as the factory that builds entity instances.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class PluginsManagementActionProgressGeneratedSchema(nameAttr: Long, oldStateAttr: Long) : EntityFactory {
  public var nameAttr: Long = nameAttr
    private set

  public var oldStateAttr: Long = oldStateAttr
    private set

  /**
   * Each created entity receives this same schema object, so all instances read the same attribute
   * ids.
   */
  override fun create(eid: Int, initialized: kotlin.Boolean): Entity = PluginsManagementActionProgressGeneratedImpl(eid, initialized, this)
}
