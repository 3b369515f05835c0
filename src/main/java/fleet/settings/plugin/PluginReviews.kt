/*
 * Declares a database entity that stores the reviews of one plugin, identified by an indexed
 * plugin name and tied to a plugins tab marked for cascade deletion.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.bundles.PluginName
import fleet.settings.plugin.marketplace.PluginReview

interface PluginReviews : LegacyEntity {

  @CascadeDeleteBy
  var pluginsTab: PluginsTab

  @Indexed
  var id: PluginName
  var reviews: List<PluginReview>
}
