/*
 * Exposes a stored PluginReviews entity as typed properties. Each getter reads its attribute
 * through RTget and casts the result, and each setter writes through RTset. Both use attribute ids
 * from the schema object that created the entity.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.bundles.PluginName
import fleet.settings.plugin.marketplace.PluginReview

class PluginReviewsGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: PluginReviewsGeneratedSchema
) : BaseEntity(eid, PluginReviews::class, initialized), PluginReviews {
  override var id: PluginName
    get() { return RTget(this, entitySchema.idAttr) as PluginName }
    set(value) { RTset(this, entitySchema.idAttr , value) }

  override var pluginsTab: PluginsTab
    get() { return RTget(this, entitySchema.pluginsTabAttr) as PluginsTab }
    set(value) { RTset(this, entitySchema.pluginsTabAttr , value) }

  /**
   * The cast to List<PluginReview> is unchecked, so element types are not verified when the list
   * is read.
   */
  override var reviews: List<PluginReview>
    get() { return RTget(this, entitySchema.reviewsAttr) as List<PluginReview> }
    set(value) { RTset(this, entitySchema.reviewsAttr , value) }
  
}
