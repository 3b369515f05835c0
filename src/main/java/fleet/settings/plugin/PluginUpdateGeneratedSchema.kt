/*
 * Holds the five attribute ids for plugin update entities and, as their entity factory, builds a
 * PluginUpdateGeneratedImpl bound to itself.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class PluginUpdateGeneratedSchema(
    public val mpUpdateIdAttr: Long,
    public val pluginAttr: Long,
    public val pluginsTabAttr: Long,
    public val sizeAttr: Long,
    public val versionAttr: Long,
) : EntityFactory {
  public override fun create(eid: Int, initialized: Boolean): Entity = PluginUpdateGeneratedImpl(eid, initialized, this)
}
