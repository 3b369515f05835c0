/*
 * Holds the three attribute ids for plugin icons and acts as the factory that creates entity
 * objects sharing them.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class PluginIconGeneratedSchema(
  public val idAttr: Long,
  public val pathAttr: Long,
  public val themeAttr: Long
) : EntityFactory {
  public override fun create(eid: Int, initialized: Boolean): Entity {
    return PluginIconGeneratedImpl(eid, initialized, this)
  }
}
