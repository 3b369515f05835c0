/*
 * Assigns a fixed list of plugins to a PromotedMarketplacePlugins object, replacing its current
 * list.
 */
package fleet.settings.plugin

class PromotedPluginsSetter(val plugins: List<BasicPluginInfo>): (PromotedMarketplacePlugins) -> Unit {
  override fun invoke(promoted: PromotedMarketplacePlugins) {
    promoted.plugins = plugins
  }
}
