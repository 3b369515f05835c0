/*
 * Replaces the tab's list items with each result converted through toListItem, sharing the reviews
 * request flow, and records the query as lastQuery.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.ChangeScope

import fleet.bundles.PluginName

import kotlinx.coroutines.flow.MutableSharedFlow

internal fun ChangeScope.PluginsTabListItemsChange(
  pluginsTab: PluginsTab,
  fastResults: List<PluginListItem>,
  query: String,
  reviewsRequestFlow: MutableSharedFlow<PluginName>,
) {
  pluginsTab.apply {
    listItems = fastResults.map { it.toListItem(reviewsRequestFlow) }
    lastQuery = query
  }
}
