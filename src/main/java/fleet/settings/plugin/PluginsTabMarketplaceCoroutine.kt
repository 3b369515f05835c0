/*
 * Runs PluginsTabMarketplaceChange inside change, which provides the ChangeScope it needs;
 * fromMarketplace is kept as promoted plugins only when the query is empty.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.kernel.change

import kotlinx.coroutines.flow.MutableSharedFlow

internal suspend fun PluginsTabMarketplaceCoroutine(
  pluginsTab: PluginsTab,
  result: List<PluginListItem>,
  query: String,
  reviewsRequestFlow: MutableSharedFlow<PluginName>,
  fromMarketplace: List<BasicPluginInfo>,
): Unit = change {
  PluginsTabMarketplaceChange(pluginsTab, result, query, reviewsRequestFlow, fromMarketplace)
}
