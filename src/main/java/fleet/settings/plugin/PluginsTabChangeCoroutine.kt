/*
 * Applies the given results and query to the plugins tab by running PluginsTabListItemsChange
 * inside change, which supplies its required ChangeScope.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.kernel.change

import kotlinx.coroutines.flow.MutableSharedFlow

internal suspend fun PluginsTabChangeCoroutine(
  pluginsTab: PluginsTab,
  fastResults: List<PluginListItem>,
  query: String,
  reviewsRequestFlow: MutableSharedFlow<PluginName>,
): Unit = change {
  PluginsTabListItemsChange(pluginsTab, fastResults, query, reviewsRequestFlow)
}
