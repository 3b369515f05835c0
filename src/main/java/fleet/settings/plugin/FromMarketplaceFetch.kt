/*
 * Fetches marketplace plugins for a query and the current ship plugin version, flagging empty
 * queries.
 */
package fleet.settings.plugin

import fleet.common.plugins.currentShipPluginVersion
import fleet.settings.plugin.marketplace.MarketplaceClient

internal suspend fun fromMarketplaceFetch(
  client: MarketplaceClient,
  query: String,
): List<BasicPluginInfo> {
  return client.fetchMarketplaceList(query, currentShipPluginVersion(), query.isEmpty())
}
