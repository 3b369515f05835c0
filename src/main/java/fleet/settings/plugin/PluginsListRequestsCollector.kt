/*
 * Runs one build of the Plugins tab list for a given management state by passing the state and
 * every constructor dependency to collectQueryRequests. A failure caught by catching is logged at
 * error level and not rethrown, so the caller sees normal completion either way.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.bundles.PluginVersion
import fleet.kernel.plugins.PluginScope
import fleet.settings.plugin.marketplace.MarketplaceClient
import fleet.util.async.catching
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import noria.StateCell

/**
 * Holds the flows, state cell, tab, scope, client and hidden bundled names that each invoke call
 * passes unchanged to collectQueryRequests.
 */
internal class PluginsListRequestsCollector(
  private val trustedRepo: StateFlow<PluginSet>,
  private val installedVersionsState: StateCell<PersistentMap<PluginName, PluginVersion>>,
  private val pluginsTab: PluginsTab,
  private val pluginScope: PluginScope,
  private val reviewsRequestMutableFlow: MutableSharedFlow<PluginName>,
  private val iconRequestMutableStateFlow: MutableStateFlow<Set<PluginName>>,
  private val marketplaceClient: MarketplaceClient,
  private val hiddenBundledPlugins: Set<PluginName>,
  private val lastUpdateRequestMutableFlow: MutableSharedFlow<PluginName>) {
  suspend operator fun invoke(state: PluginManagementState) {
    // catching turns a thrown failure into a failed result value, so the logging step below can
    // inspect it.
    val maybeList = catching {
      collectQueryRequests(
        state = state,
        trustedRepo = trustedRepo,
        installedVersionsState = installedVersionsState,
        pluginsTab = pluginsTab,
        pluginScope = pluginScope,
        reviewsRequestMutableFlow = reviewsRequestMutableFlow,
        iconRequestMutableStateFlow = iconRequestMutableStateFlow,
        marketplaceClient = marketplaceClient,
        hiddenBundledPlugins = hiddenBundledPlugins,
        lastUpdateRequestMutableFlow = lastUpdateRequestMutableFlow,
      )
    }
    // The successful value is discarded; only a failure leads to any further action here.
    maybeList.exceptionOrNull()?.let { throwable: Throwable ->
      val logger = Logger.logger
      // The isErrorEnabled check means nothing is written when error logging is off.
      if (logger.isErrorEnabled) {
        logger.error(throwable, "An exception was thrown during the building of the plugins list for Plugins tab")
      }
    }
  }
}
