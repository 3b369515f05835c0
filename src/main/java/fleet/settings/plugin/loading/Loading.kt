/*
 * Offers small suspend helpers on MarketplaceClient that forward to its search, icon, review and
 * update calls with fixed or default arguments.
 */
package fleet.settings.plugin.loading

import fleet.bundles.PluginDescriptor
import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import fleet.settings.plugin.marketplace.GraphQLPluginList
import fleet.settings.plugin.marketplace.GraphQLUpdatesList
import fleet.settings.plugin.marketplace.MarketplaceClient
import fleet.settings.plugin.marketplace.PluginIconTheme
import fleet.settings.plugin.marketplace.PluginQuerySpec
import fleet.settings.plugin.marketplace.PluginReview

import java.nio.file.Path

/**
 * An empty query is the default, and the other spec arguments are fixed at null, false and 0.
 */
suspend fun MarketplaceClient.pluginsList(query: String = ""): GraphQLPluginList =
  searchPlugins(PluginQuerySpec.List(query, null, false, 0))

suspend fun MarketplaceClient.loadPluginIcon(pluginName: PluginName, pluginIconTheme: PluginIconTheme): Path =
  getPluginIconToPath(pluginName, pluginIconTheme)

suspend fun MarketplaceClient.loadPluginReviews(pluginName: PluginName): List<PluginReview> =
  getPluginReviews(pluginName.name, 0, 10) ?: throw Exception("Failed to load reviews")

/**
 * Wraps the single plugin name in a list, and passes a null shipVersion straight through by
 * default.
 */
suspend fun MarketplaceClient.loadPluginUpdates(
  pluginName: PluginName,
  shipVersion: PluginVersion? = null,
): GraphQLUpdatesList =
  searchUpdates(listOf(pluginName), shipVersion)

suspend fun MarketplaceClient.loadPluginUpdateInfo(
  pluginName: PluginName,
  version: String,
): PluginDescriptor =
  getUpdateInformation(pluginName, version)
