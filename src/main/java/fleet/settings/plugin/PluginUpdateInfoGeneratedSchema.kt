/*
 * Carries the three PluginUpdateInfo attribute ids and, as an entity factory, creates
 * implementations that read and write through them.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class PluginUpdateInfoGeneratedSchema(
    public val descriptionAttr: Long,
    public val pluginUpdateAttr: Long,
    public val presentableNameAttr: Long,
) : EntityFactory {
  public override fun create(eid: Int, initialized: Boolean): Entity =
      PluginUpdateInfoGeneratedImpl(eid, initialized, this)
}
