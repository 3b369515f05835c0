/*
 * Registers a Plugins tool view and two background workers, and stores plugin icon paths in the
 * kernel database. Opening the view creates a PluginsTab entity inside a change block and renders
 * it with pluginsTabView. The first worker fills in promoted marketplace plugins. The second
 * resolves icons for bundled plugins through a CodeCache and, outside test mode, asks the
 * marketplace for icons of other loaded plugins. resolveIcon writes a PluginIcon entity for a
 * plugin name and theme only when none is stored yet.
 */
package fleet.settings.plugin

import fleet.bundles.Coordinates
import fleet.bundles.PluginDescriptor
import fleet.bundles.darkIcon
import fleet.bundles.defaultIcon
import fleet.codecache.CodeCache
import fleet.codecache.CodeCachePath
import fleet.common.plugins.bundledPluginSet
import fleet.dock.api.DockPaths
import fleet.dock.connectors.DockPathKeys
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ToolPosition
import fleet.frontend.navigation.Navigation
import fleet.frontend.navigation.PluginsViewLocation
import fleet.frontend.navigation.pluginsViewType
import fleet.frontend.navigation.viewType
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.LoadedPluginEntity
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.each
import fleet.kernel.rete.filter
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.map
import fleet.net.HttpClientApi
import fleet.preferences.isFleetTestMode
import fleet.settings.plugin.marketplace.MarketplaceClient
import fleet.settings.plugin.marketplace.PluginIconTheme
import noria.model.FleetActionIds
import java.nio.file.Path

class PluginsManagementPlugin : Plugin<Unit> {
  /**
   * The companion object is the key, so the class name doubles as the lookup key for this plugin.
   */
  override val key: Plugin.Key<Unit> = PluginsManagementPlugin

  companion object : Plugin.Key<Unit>

  override fun ContributionScope.load(pluginScope: PluginScope) {
    viewType(pluginsViewType, PluginsViewLocation.serializer()) {
      displayName = "Plugins"
      icon = IconKeys.plugin
      defaultPosition = ToolPosition.MainPanel

      defaultLocation {
        defineJumpAction {
          name = "Plugins…"
          trigger(FleetActionIds.Plugins.id)
        }

        DefaultLocation { PluginsViewLocation.JustOpen }
      }

      Open {
        // Each open creates its own PluginsTab entity with no items and an empty query; an earlier
        // tab is not reused here.
        val settingsTab = change {
          new(PluginsTab::class) {
            listItems = emptyList()
            lastQuery = ""
          }
        }
        View(settingsTab) {
          // navigating to an already open tab needs no extra action
          navigationSupport { Navigation { } }
          Renderer {
            pluginsTabView(settingsTab)
          }
        }
      }
    }

    worker {
      // If the coroutine context has no HttpClientApi, this worker stops with an error.
      val httpClient = coroutineContext[HttpClientApi]?.httpClient()
                        ?: error("must have an HttpClientApi in coroutine context")

      populatePromotedMarketplacePlugins(MarketplaceClient(httpClient))
    }

    worker("resolve icons for loaded and bundled plugins") {
      val dockPaths = coroutineContext[DockPaths]!!
      // The bundled cache path is read-only and the regular cache path is writable; listOfNotNull
      // drops any key with no path, so the list may hold zero, one or two entries.
      val codeCachePaths = listOfNotNull(
        dockPaths.getPath(DockPathKeys.bundledCodeCachePath)?.let { CodeCachePath(it, isWrite = false) },
        dockPaths.getPath(DockPathKeys.codeCachePath)?.let { CodeCachePath(it, isWrite = true) },
      )
      val httpClient = (coroutineContext[HttpClientApi]
                        ?: error("must have an HttpClientApi in coroutine context")).httpClient()
      val codeCache = CodeCache(
        codeCachePaths = codeCachePaths,
        httpClient = { httpClient }
      )
      val bundledPlugins = bundledPluginSet().plugins
      // Each bundled plugin gets two icon lookups, default theme then dark theme, run one after
      // the other.
      bundledPlugins.forEach { plugin ->
          resolveIcon(codeCache, plugin, plugin.defaultIcon, PluginIconTheme.DEFAULT)
          resolveIcon(codeCache, plugin, plugin.darkIcon, PluginIconTheme.DARCULA)
      }

      if (!isFleetTestMode()) {
        val marketplaceClient = MarketplaceClient(httpClient)
        // Marketplace icons are looked up only for loaded plugins that are neither bundled nor SHIP.
        val nonSHIPNonBundledPlugins = each(LoadedPluginEntity::class)
          .map(LoadedPluginEntity::plugin)
          .filter { it !in bundledPlugins && it.name.name != "SHIP" }
        // The body runs for each plugin the filtered query yields, and both marketplace lookups
        // use the plugin name rather than coordinates.
        nonSHIPNonBundledPlugins.launchOnEach { plugin ->
          marketplaceClient.resolveIconInMarketplace(plugin.name, PluginIconTheme.DEFAULT)
          marketplaceClient.resolveIconInMarketplace(plugin.name, PluginIconTheme.DARCULA)
        }
      }
    }
  }

  private suspend fun resolveIcon(codeCache: CodeCache, plugin: PluginDescriptor, iconCoordinates: Coordinates?, iconTheme : PluginIconTheme) {
    // A null coordinate, or one the cache cannot resolve to a path, skips the plugin without any
    // error.
    if (iconCoordinates != null) {
      val iconPath : Path? = codeCache.resolve(iconCoordinates)
      if (iconPath != null) {
        val pluginName = plugin.name
        change {
          // The check sits inside the same change block as the insert, so a name and theme that
          // already has an icon gets no second PluginIcon entity.
          if (findPluginIcon(pluginName, iconTheme) == null) {
            new(PluginIcon::class) {
              id = pluginName
              theme = iconTheme
              path = iconPath
            }
          }
        }
      }
    }
  }
}
