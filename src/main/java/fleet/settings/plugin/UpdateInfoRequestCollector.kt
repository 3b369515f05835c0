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
        if (descriptor != null) {
            // A non-String value under either meta key makes the cast throw.
            val presentableName = descriptor.meta["readableName"] as String?
            val description = descriptor.meta["description"] as String?
            if (null != presentableName && null != description) {
                change {
                    // No lookup by update, so each qualifying emit adds another entity.
                    new(PluginUpdateInfo::class) {
                        this.pluginUpdate = update
                        this.presentableName = presentableName
                        this.description = description
                    }
                }
            }
        }
    }
}
