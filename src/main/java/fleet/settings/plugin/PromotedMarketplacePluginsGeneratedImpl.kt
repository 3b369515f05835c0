/*
 * Backs the entity's plugins property with database reads and writes. Both the getter and the
 * setter use the attribute id from the schema passed in at construction.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

class PromotedMarketplacePluginsGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: PromotedMarketplacePluginsGeneratedSchema) : BaseEntity(eid, PromotedMarketplacePlugins::class, initialized), PromotedMarketplacePlugins {
  /**
   * RTget returns an untyped value, so the getter casts it to List<BasicPluginInfo> without
   * checking element types.
   */
  @Suppress("UNCHECKED_CAST")
  override var plugins: List<BasicPluginInfo>
    get() = RTget(this, entitySchema.`pluginsAttr`) as List<BasicPluginInfo>
    set(`value`) {
      RTset(this, entitySchema.`pluginsAttr`, `value`)
    }
}
