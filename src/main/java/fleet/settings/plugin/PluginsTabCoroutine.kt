/*
 * Runs the Plugins tab's background work inside one coroutine scope. It starts four loops that
 * serve requests, then rebuilds the plugin list whenever the search query or any watched database
 * query changes. The request flows are created here and handed to the list collector, and the
 * latest-update collector is also given the update-info flow. The list builder is folded one step
 * per combine. Each step works on the previous step's result. Every child loop ends when the
 * enclosing scope is cancelled.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import fleet.common.plugins.bundledPluginSet
import fleet.common.plugins.bundledPluginsConfig
import fleet.common.plugins.trustedPluginRepository
import fleet.kernel.plugins.PluginScope
import fleet.kernel.rete.filter
import fleet.kernel.rete.map
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.query
import fleet.net.HttpClientApi
import fleet.settings.plugin.marketplace.MarketplaceClient
import fleet.util.async.catching
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import noria.StateCell

/**
 * The tab's coroutine: builds the list from the query and the host's plugin state each time one of
 * them changes, and serves the reviews, latest update, update info and icon requests of its rows.
 */
internal class PluginsTabCoroutine(
  private val pluginsTab: PluginsTab,
  private val queryFlow: StateFlow<String>,
  private val installedVersionsState: StateCell<PersistentMap<PluginName, PluginVersion>>,
  private val pluginScope: PluginScope,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = coroutineScope {
    // Fails at start unless the caller's coroutine context carries an HttpClientApi; the one
    // client made here is shared by every collector below.
    val httpClient = (coroutineContext[HttpClientApi] ?: error("must have an HttpClientApi in coroutine context")).httpClient()
    val marketplaceClient = MarketplaceClient(httpClient)
    // Up to 64 requests can wait while the collector is busy; beyond that emit suspends and
    // tryEmit returns false. A SharedFlow without replay drops values emitted while it has no
    // subscriber.
    val reviewsRequestMutableFlow = MutableSharedFlow<PluginName>(extraBufferCapacity = 64)
    // Holds the whole set of wanted icons rather than single requests; setting an equal set emits
    // nothing.
    val iconRequestMutableStateFlow = MutableStateFlow(emptySet<PluginName>())
    val lastUpdateRequestMutableFlow = MutableSharedFlow<PluginName>(extraBufferCapacity = 64)
    val updateInfoRequestMutableFlow = MutableSharedFlow<PluginUpdate>(extraBufferCapacity = 64)
    // Names of the bundled plugins that are micro plugins, handed to the list collector.
    val hiddenBundledPlugins = bundledPluginSet().plugins.map { it.name }.filter { it.name in ALL_MICRO_PLUGINS }.toSet()
    // Only the reviews loop touches this set, and it adds a name before fetching. So each name's
    // reviews are requested once for the life of this coroutine, and a failed fetch is not
    // retried.
    val requestedReviews = mutableSetOf<PluginName>()

    launch { reviewsRequestMutableFlow.filter { requestedReviews.add(it) }.collectEach(ReviewsRequestCollector(marketplaceClient, pluginsTab)) }
    // The latest-update collector gets the update-info flow, so its results can queue requests for
    // the loop below.
    launch { lastUpdateRequestMutableFlow.collect(LastUpdateCollector(marketplaceClient, updateInfoRequestMutableFlow, pluginsTab)) }
    launch { updateInfoRequestMutableFlow.collectEach(UpdateInfoRequestCollector(marketplaceClient)) }
    // When a new set arrives, collectLatest cancels the loads for the older set. The inner
    // coroutineScope waits for every load started by requestIcons.
    launch { iconRequestMutableStateFlow.collectLatest { coroutineScope { requestIcons(it, marketplaceClient, pluginsTab) } } }

    // combine emits only once every source has emitted at least once, so no list is built until
    // all seven sources have a value. After that, a new value from any source reruns that step and
    // every later one.
    val builders = BuilderFlow(queryFlow)
      .combine(ResolvedPluginsConfigFlow(query { AppliedPluginsConfigProvider() }.filter { it != null }.map { it!! }.matchesFlow())) { b, r -> AppliedConfigStep()(b, r) }
      .combine(query { WorkspaceConfigsFlow() }.filter { it != null }.map { it!! }.matchesFlow()) { b, r -> WorkspaceConfigStep()(b, r.value) }
      .combine(query(RequestedGlobalPluginsFlow(bundledPluginsConfig())).matchesFlow()) { b, r -> RequestedGlobalPluginsStep()(b, r.value) }
      .combine(query(RequestedWorkspacePluginsFlow).matchesFlow()) { b, r -> RequestedWorkspacePluginsStep()(b, r.value) }
      .combine(query(WorkspaceUpdateProposedConfigFlow).matchesFlow()) { b, r -> WorkspaceUpdateStep()(b, r.value) }
      .combine(query(PromotedPluginsForEmptyQuery).matchesFlow()) { b, r -> PromotedPluginsStep()(b, r.value) }
      .combine(PluginsSetFlow(query(PluginsUnderProgressFlow).matchesFlow())) { b, r -> PluginsUnderProgressStep()(b, r) }
    val collector = PluginsListRequestsCollector(
      trustedPluginRepository(), installedVersionsState, pluginsTab, pluginScope, reviewsRequestMutableFlow,
      iconRequestMutableStateFlow, marketplaceClient, hiddenBundledPlugins, lastUpdateRequestMutableFlow,
    )
    // Null states are dropped. collectLatest cancels a collector run still in progress when a
    // newer state arrives.
    PluginManagementStateFlow(builders)
      .catch { PluginsTabCollectQueryErrorHandler(it) }
      .filterNotNull()
      .collectLatest { collector(it) }
  }
}

/** Hands each request to [collector]; a failed one is logged and the next ones still run. */
private suspend fun <T> Flow<T>.collectEach(collector: FlowCollector<T>) = collect { value ->
  catching { collector.emit(value) }.onFailure { Logger.logger.info(it) { "Failed to load `$value` from marketplace" } }
}
