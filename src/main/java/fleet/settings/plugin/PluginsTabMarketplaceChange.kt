/*
 * Updates the tab as PluginsTabListItemsChange does, and for an empty query also stores the
 * marketplace list as the promoted plugins.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.singletonOrNull

import fleet.bundles.PluginName

import kotlinx.coroutines.flow.MutableSharedFlow

internal fun ChangeScope.PluginsTabMarketplaceChange(
  pluginsTab: PluginsTab,
  result: List<PluginListItem>,
  query: String,
  reviewsRequestFlow: MutableSharedFlow<PluginName>,
  fromMarketplace: List<BasicPluginInfo>,
) {
  pluginsTab.apply {
    listItems = result.map { it.toListItem(reviewsRequestFlow) }
    lastQuery = query
    if (query.isEmpty()) {
      // The existing singleton is reused if present; apply returns it non-null, so new runs only
      // when none exists yet.
      singletonOrNull(PromotedMarketplacePlugins::class)?.apply {
        plugins = fromMarketplace
      } ?: new(PromotedMarketplacePlugins::class) { PromotedMarketplacePluginsInit(fromMarketplace)(this) }
    }
  }
}
