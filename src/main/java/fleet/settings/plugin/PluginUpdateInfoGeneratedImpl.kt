/*
 * Backs each PluginUpdateInfo property with a rhizomedb attribute. Getters read through RTget and
 * cast the result, and setters write through RTset, both keyed by the attribute id held in
 * entitySchema.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

public class PluginUpdateInfoGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  public val entitySchema: PluginUpdateInfoGeneratedSchema,
) : BaseEntity(eid, PluginUpdateInfo::class, initialized), PluginUpdateInfo {
  /**
   * Every read casts the raw attribute value, so a value of another type fails at the cast rather
   * than later.
   */
  public override var description: String
    get() = RTget(this, entitySchema.descriptionAttr) as String
    set(value) {
      RTset(this, entitySchema.descriptionAttr, value)
    }

  public override var pluginUpdate: PluginUpdate
    get() = RTget(this, entitySchema.pluginUpdateAttr) as PluginUpdate
    set(value) {
      RTset(this, entitySchema.pluginUpdateAttr, value)
    }

  public override var presentableName: String
    get() = RTget(this, entitySchema.presentableNameAttr) as String
    set(value) {
      RTset(this, entitySchema.presentableNameAttr, value)
    }
}
