/*
 * Fills the database from the marketplace: one function stores a plugin icon, the other the
 * promoted plugins. Each logs a failed fetch and returns without writing. Each does its write
 * inside one change, so a read and the write that follows it see the same state.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.singletonOrNull
import fleet.bundles.PluginName
import fleet.kernel.change
import fleet.settings.plugin.Logger.logger
import fleet.settings.plugin.loading.loadPluginIcon
import fleet.settings.plugin.marketplace.MarketplaceClient
import fleet.settings.plugin.marketplace.PluginIconTheme
import fleet.util.async.catching

/** Downloads the plugin's marketplace icon; the lookup and the insert share one change, so a name and theme get one icon. */
suspend fun MarketplaceClient.resolveIconInMarketplace(name: PluginName, theme: PluginIconTheme): PluginIcon? {
  val path = catching { loadPluginIcon(name, theme) }
    .onFailure { logger.info(it) { "Failed to load the marketplace icon of `$name`" } }
    .getOrNull() ?: return null
  // When an icon for this name and theme is already stored, that icon is returned and the file
  // just downloaded is left unrecorded.
  return change { findPluginIcon(name, theme) ?: new(PluginIcon::class, PluginIconInitializer(name, theme, path)) }
}

suspend fun populatePromotedMarketplacePlugins(client: MarketplaceClient) {
  val plugins = catching { fromMarketplaceFetch(client, "") }
    .onFailure { logger.info(it) { "Failed to fetch the promoted marketplace plugins" } }
    .getOrNull() ?: return
  change {
    // An existing entity is updated in place, so repeated calls don't create a second one.
    val promoted = singletonOrNull(PromotedMarketplacePlugins::class)
    if (promoted != null) PromotedPluginsSetter(plugins)(promoted)
    else new(PromotedMarketplacePlugins::class, PromotedMarketplacePluginsInit(plugins))
  }
}
