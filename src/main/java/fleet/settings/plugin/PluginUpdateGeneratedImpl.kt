/*
 * Gives PluginUpdate entities typed properties backed by the store. Getters read through RTget and
 * cast, and setters write through RTset, each keyed by an attribute id held in entitySchema.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.bundles.PluginName

class PluginUpdateGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: PluginUpdateGeneratedSchema
) : BaseEntity(eid, PluginUpdate::class, initialized), PluginUpdate {
  /**
   * Reading through Number accepts any numeric type the store returns, so 42L reads back as 42
   * instead of failing an Int cast; toInt truncates values beyond Int range.
   */
  override var mpUpdateId: Int
    get() { return (RTget(this, entitySchema.mpUpdateIdAttr) as Number).toInt() }
    set(value) { RTset(this, entitySchema.mpUpdateIdAttr , value) }

  override var plugin: PluginName
    get() { return RTget(this, entitySchema.pluginAttr) as PluginName }
    set(value) { RTset(this, entitySchema.pluginAttr , value) }

  override var pluginsTab: PluginsTab
    get() { return RTget(this, entitySchema.pluginsTabAttr) as PluginsTab }
    set(value) { RTset(this, entitySchema.pluginsTabAttr , value) }

  /**
   * Uses the same Number-to-Int conversion as mpUpdateId, with the same truncation beyond Int
   * range.
   */
  override var size: Int
    get() { return (RTget(this, entitySchema.sizeAttr) as Number).toInt() }
    set(value) { RTset(this, entitySchema.sizeAttr , value) }

  override var version: String
    get() { return RTget(this, entitySchema.versionAttr) as String }
    set(value) { RTset(this, entitySchema.versionAttr , value) }
  
}
