/*
 * Implements the entity interface by sending every property read and write through RTget and
 * RTset. Each access uses the attribute id held in the schema object, so the values live in the
 * database rather than in fields.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.bundles.PluginName

public class PluginsManagementActionProgressGeneratedImpl(eid: Int,
                                                          initialized: kotlin.Boolean,
                                                          entitySchema: PluginsManagementActionProgressGeneratedSchema) :
  BaseEntity(eid, PluginsManagementActionProgress::class, initialized), PluginsManagementActionProgress {

  public override var name: PluginName
    get() = RTget<PluginName>(this, entitySchema.nameAttr)
    set(value) {
      // There is no backing field; the value is stored only under the schema's name attribute id.
      RTset(this, entitySchema.nameAttr, value)
    }

  public override var oldState: PluginInstalledState
    get() = RTget<PluginInstalledState>(this, entitySchema.oldStateAttr)
    set(value) {
      RTset(this, entitySchema.oldStateAttr, value)
    }

  /**
   * The factory supplies this schema; the private setter keeps outside code from swapping the
   * attribute ids.
   */
  var entitySchema: PluginsManagementActionProgressGeneratedSchema = entitySchema
    private set
}
