/*
 * Takes plugin names from a flow, loads each plugin's reviews from the marketplace client, and
 * stores them in a PluginReviews entity keyed by plugin name and linked to the collector's tab.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.getOrCreate
import fleet.bundles.PluginName
import fleet.kernel.change
import fleet.settings.plugin.loading.loadPluginReviews
import fleet.settings.plugin.marketplace.MarketplaceClient
import kotlinx.coroutines.flow.FlowCollector

internal class ReviewsRequestCollector(
    private val marketplaceClient: MarketplaceClient,
    private val pluginsTab: PluginsTab,
) : FlowCollector<PluginName> {
    override suspend fun emit(value: PluginName) {
        val reviews = marketplaceClient.loadPluginReviews(value)
        change {
            // creates the entity only if none exists for this plugin yet
            getOrCreate(PluginReviews::id, value) {
                // The qualified this is needed because the builder's receiver has its own
                // pluginsTab property, which a plain name would refer to.
                this.pluginsTab = this@ReviewsRequestCollector.pluginsTab
                this.id = value
                this.reviews = reviews
            }
        }
    }
}
