/*
 * Backs each PluginsTab property with a database attribute. Reads call RTget with the attribute id
 * kept in the schema and cast the result; writes call RTset with the same id.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import noria.ui.components.list.ListItem

class PluginsTabGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: PluginsTabGeneratedSchema,
) : BaseEntity(eid, PluginsTab::class, initialized), PluginsTab {
  override var lastQuery: String
    get() = RTget(this, entitySchema.lastQueryAttr) as String
    set(value) {
      RTset(this, entitySchema.lastQueryAttr, value)
    }

  /**
   * The element type is erased at runtime, so a wrongly typed stored list fails only when its
   * items are used.
   */
  @Suppress("UNCHECKED_CAST")
  override var listItems: List<ListItem<PluginListItem>>
    get() = RTget(this, entitySchema.listItemsAttr) as List<ListItem<PluginListItem>>
    set(value) {
      RTset(this, entitySchema.listItemsAttr, value)
    }
}
