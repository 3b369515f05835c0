/*
 * Turns each collected plugin name into a PluginUpdate entity and pushes it to a shared flow. For
 * every name it queries the marketplace for updates matching the running ship version, creates an
 * entity tied to the tab inside a change block, then emits that entity. Errors for one name are
 * caught and logged, so collection continues with the next name.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import fleet.common.plugins.currentShipVersion
import fleet.kernel.change
import fleet.settings.plugin.Logger.logger
import fleet.settings.plugin.loading.loadPluginUpdates
import fleet.settings.plugin.marketplace.MarketplaceClient
import fleet.util.async.catching

import io.ktor.client.plugins.ResponseException

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

class LastUpdateCollector(
  private val marketplaceClient: MarketplaceClient,
  private val updateInfoRequestMutableFlow: MutableSharedFlow<PluginUpdate>,
  private val pluginsTab: PluginsTab,
) : FlowCollector<PluginName> {

  override suspend fun emit(value: PluginName) {
    val bundleName = value
    // The ship version is re-read on every emit, so each name is checked against the current
    // version.
    val shipVersion = PluginVersion.fromString(currentShipVersion().version)
    catching {
      // Only the first listed update is used; an empty list ends this name
      // without creating or emitting anything.
      val lastUpdate = marketplaceClient.loadPluginUpdates(bundleName, shipVersion).updates.firstOrNull()
        ?: return@catching null
      // The entity is returned from change and only emitted once that block completes.
      val update = change {
        new(PluginUpdate::class) {
          this.pluginsTab = this@LastUpdateCollector.pluginsTab
          plugin = bundleName
          mpUpdateId = lastUpdate.mpUpdateId
          version = lastUpdate.version
          size = lastUpdate.size
        }
      }
      updateInfoRequestMutableFlow.emit(update)
    }.onFailure { e ->
      when (e) {
        is ResponseException -> {
          // A ktor ResponseException means the marketplace answered with an error status, so it is
          // logged at info rather than error.
          logger.info(e) {
            "Failed to fetch plugin latest update from marketplace for plugin: `$bundleName`"
          }
        }

        else -> {
          logger.error(e) {
            "Exception was thrown during plugin latest update fetching for plugin: `$bundleName`"
          }
        }
      }
    }
  }


}
