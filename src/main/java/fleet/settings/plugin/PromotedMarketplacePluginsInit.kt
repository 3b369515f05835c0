/*
 * Builds the initializer that sets a new PromotedMarketplacePlugins's plugins list.
 */
package fleet.settings.plugin

internal fun PromotedMarketplacePluginsInit(
  fromMarketplace: List<BasicPluginInfo>,
): PromotedMarketplacePlugins.() -> Unit = {
  plugins = fromMarketplace
}
