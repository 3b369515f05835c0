/*
 * Declares a database entity that stores a list of basic plugin info.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.LegacyEntity

interface PromotedMarketplacePlugins : LegacyEntity {
  var plugins: List<BasicPluginInfo>
}
