package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.kernel.cascadeDelete
import fleet.kernel.change
import fleet.settings.plugin.marketplace.MarketplaceClient
import fleet.settings.plugin.marketplace.PluginIconTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Resolves marketplace icons for every plugin and theme that has no icon yet and links each found icon to [pluginsTab] for cascade deletion. */
internal suspend fun CoroutineScope.requestIcons(
  bundleNameSet: Set<PluginName>,
  marketplaceClient: MarketplaceClient,
  pluginsTab: PluginsTab,
) {
  for (bundleName in bundleNameSet) {
    for (theme in PluginIconTheme.entries) {
      val icon = findPluginIcon(
        bundleName,
        theme
      )
      if (icon == null) {
        // Each lookup runs in its own coroutine in the receiver scope, so this function returns
        // without waiting for the marketplace responses.
        launch {
          val resolvedIcon: PluginIcon? = marketplaceClient.resolveIconInMarketplace(
            bundleName,
            theme
          )
          if (resolvedIcon != null) {
            // Linking inside a change ties the icon to pluginsTab, so deleting the tab also
            // deletes the icon.
            change {
              pluginsTab.cascadeDelete(resolvedIcon)
            }
          }
        }
      }
    }
  }

}
