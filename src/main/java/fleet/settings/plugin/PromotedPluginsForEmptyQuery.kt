/*
 * Reads the plugins of the PromotedMarketplacePlugins singleton, or null when singletonOrNull
 * finds none.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.singletonOrNull

internal object PromotedPluginsForEmptyQuery : () -> List<BasicPluginInfo>? {
  override fun invoke(): List<BasicPluginInfo>? = singletonOrNull(PromotedMarketplacePlugins::class)?.plugins
}
