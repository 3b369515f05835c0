/*
 * Holds the plugins attribute id and acts as the entity factory, building an implementation that
 * shares this schema.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class PromotedMarketplacePluginsGeneratedSchema(val pluginsAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = PromotedMarketplacePluginsGeneratedImpl(eid, initialized, this)
}
