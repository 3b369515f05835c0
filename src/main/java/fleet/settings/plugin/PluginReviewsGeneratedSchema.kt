/*
 * Holds the Long attribute ids of PluginReviews and, as the factory, wraps each entity id in an
 * accessor bound to those ids.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class PluginReviewsGeneratedSchema(
  val idAttr: Long,
  val pluginsTabAttr: Long,
  val reviewsAttr: Long
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return PluginReviewsGeneratedImpl(eid, initialized, this)
  }
  
}
