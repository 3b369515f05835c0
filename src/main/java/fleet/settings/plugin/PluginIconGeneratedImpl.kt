/*
 * Implements the plugin icon entity on the database runtime, where each property stores nothing
 * itself. Every read and write goes through RTget and RTset, keyed by an attribute id taken from
 * the shared schema object. Instances come from PluginIconGeneratedSchema.create, so the registrar
 * must have resolved those ids before any property is used.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.bundles.PluginName
import fleet.settings.plugin.marketplace.PluginIconTheme

import java.nio.file.Path

public class PluginIconGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  public val entitySchema: PluginIconGeneratedSchema
) : BaseEntity(eid, PluginIcon::class, initialized), PluginIcon {
  override var id: PluginName
    get() {
      return RTget(this, entitySchema.idAttr)
    }
    set(`value`) {
      RTset(this, entitySchema.idAttr, `value`)
    }

  override var path: Path?
    get() {
      return RTget(this, entitySchema.pathAttr)
    }
    set(`value`) {
      RTset(this, entitySchema.pathAttr, `value`)
    }

  override var theme: PluginIconTheme
    get() {
      return RTget(this, entitySchema.themeAttr)
    }
    set(`value`) {
      RTset(this, entitySchema.themeAttr, `value`)
    }
}
