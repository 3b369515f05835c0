/*
 * Takes requested plugin updates from a flow, fetches the descriptor for each plugin and version
 * from the marketplace client, and records the readable name and description from its meta map as
 * a new PluginUpdateInfo entity.
 */
package fleet.settings.plugin

import fleet.kernel.change
import fleet.settings.plugin.loading.loadPluginUpdateInfo
import fleet.settings.plugin.marketplace.MarketplaceClient
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateInfoRequestCollector(
    private val marketplaceClient: MarketplaceClient,
) : FlowCollector<PluginUpdate> {
    override suspend fun emit(value: PluginUpdate) {
        val update = value
        val descriptor = marketplaceClient.loadPluginUpdateInfo(update.plugin, update.version)
        val presentableName = descriptor.meta["readableName"]
        val description = descriptor.meta["description"]
        // Both meta entries must be present; for example, a descriptor with only readableName is
        // dropped and nothing is stored.
        if (null != presentableName && null != description) {
            change {
                new(PluginUpdateInfo::class) {
                    this.pluginUpdate = update
                    this.presentableName = presentableName
                    this.description = description
                }
            }
        }
    }
}
