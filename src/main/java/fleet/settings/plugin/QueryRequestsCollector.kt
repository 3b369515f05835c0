/*
 * Builds the plugin settings list for one search query and publishes it to the plugins tab in two
 * passes. It first diffs the applied, workspace and proposed workspace-update configs into "new
 * configuration" items. It then collects installed and removed bundled plugins, shows them at once
 * with a loading placeholder, and fetches the marketplace. The final list merges the marketplace
 * results after filtering out names that are already listed. Private helpers match plugins to the
 * query, resolve whether a plugin is required directly or through dependencies, and flatten the
 * categories into one list separated by gaps.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.RowScope
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.bundles.PluginDescriptor
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.bundles.PluginVersion
import fleet.bundles.ResolvedPluginsConfig
import fleet.common.plugins.WorkspaceConfigUpdateEntity
import fleet.common.plugins.bundledPluginSet
import fleet.common.plugins.diff
import fleet.common.plugins.union
import fleet.compose.theme.components.SmallButton
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.withEntities
import fleet.settings.plugin.PluginListItem.Category
import fleet.settings.plugin.PluginListItem.Item
import fleet.settings.plugin.marketplace.MarketplaceClient
import fleet.settings.plugin.marketplace.MarketplaceUrls
import fleet.util.async.catching
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ResponseException
import java.nio.channels.UnresolvedAddressException
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import noria.StateCell
import noria.ui.events.HandlerScope

/**
 * Runs one full query pass: it reads the state snapshot, publishes a list built without the
 * marketplace through PluginsTabChangeCoroutine, and then, after the marketplace fetch, publishes
 * the merged list through PluginsTabMarketplaceCoroutine. It also sends the shown marketplace
 * names to the icon and last-update request flows.
 */
internal suspend fun CoroutineScope.collectQueryRequests(
  state: PluginManagementState,
  trustedRepo: StateFlow<PluginSet>,
  installedVersionsState: StateCell<PersistentMap<PluginName, PluginVersion>>,
  pluginsTab: PluginsTab,
  pluginScope: PluginScope,
  reviewsRequestMutableFlow: MutableSharedFlow<PluginName>,
  iconRequestMutableStateFlow: MutableStateFlow<Set<PluginName>>,
  marketplaceClient: MarketplaceClient,
  hiddenBundledPlugins: Set<PluginName>,
  lastUpdateRequestMutableFlow: MutableSharedFlow<PluginName>,
) {
  // Every state field is read once here, so the whole pass, including both published lists, works
  // from one consistent snapshot.
  val query = state.query
  val appliedConfig = state.appliedConfig
  val workspaceConfig = state.workspaceConfig
  val requestedGlobalPlugins = state.requestedGlobalPlugins
  val requestedWorkspacePlugins = state.requestedWorkspacePlugins
  val workspaceUpdateProposedConfig = state.workspaceUpdateProposedConfig
  val promotedPlugins = state.promotedPlugins
  val pluginsUnderProgress = state.pluginsUnderProgress

  // trustedRepo is read once; a later change to it reaches the list only on the next pass.
  val trustedPlugins: PluginSet = union(bundledPluginSet(), trustedRepo.value)
  val managementContext: PluginManagementContext = PluginManagementContext(trustedPlugins)
  val workspaceAllBundlesVersions: Map<PluginName, PluginVersion> =
    workspaceConfig.bundlesToLoad.associateBy({ it.name }, { it.version })
  // Names in the workspace config plus names requested globally; marketplace and promoted entries
  // with these names are hidden.
  val alreadyInstalledPlugins: Set<PluginName> =
    (workspaceConfig.bundlesToLoad.map { it.name }.toSet()) + requestedGlobalPlugins.keys

  // compute "new" list (plugins added to config)
  val frontendToWorkspaceDiff = appliedConfig.diff(workspaceConfig)
  // Each entry that differs between the applied and the workspace config becomes an item; a name
  // found in neither config's bundles is dropped.
  val newConfigurationItems = frontendToWorkspaceDiff
    .mapNotNull { (plugin, value) ->
      val description = workspaceConfig.bundlesToLoad.firstOrNull { it.name == plugin }
                        ?: appliedConfig.bundlesToLoad.firstOrNull { it.name == plugin }
                        ?: return@mapNotNull null

      // Frontend-only plugins are left out of this list, while the workspace-update list below
      // keeps them and marks them with the last constructor argument.
      if (description.meta["frontend-only"] == "true") {
        return@mapNotNull null
      }

      val vendor = description.meta["vendor"] ?: "Unknown author"
      BasicPluginInfo(
        description.name,
        description.readableName(),
        vendor,
        0.0f,
        MarketplaceUrls.pluginPageURL(description.name.name),
        null,
        emptyList(),
        description.meta["description"],
        description.meta["documentation-url"],
        false
      ).let {
        // The boolean flag is true only when the diff pair has a first version and no second one.
        PluginListItem.NewConfigurationItem(
          it,
          value.first != null && value.second == null,
          value.first,
          value.second
        )
      }
    }
    .filterNot { pluginsUnderProgress.contains(it.pluginInfo.pluginName) }
    .sortedBy { it.pluginInfo.pluginName.name }
  // This set still holds micro plugins, so they stay out of the installed and removed lists even
  // though they are never shown as new.
  val newConfigurationPlugins = newConfigurationItems.map { it.pluginInfo.pluginName }.toSet()
  // Micro plugins are hidden from display but still count as new in newConfigurationPlugins.
  val newConfigurationItemsToShow = newConfigurationItems
    .filterNot { ALL_MICRO_PLUGINS.contains(it.pluginInfo.pluginName.name) }

  // compute "new" list from workspace update config
  val (newWorkspaceConfigurationItems, newWorkspaceConfigurationConfig) = workspaceUpdateProposedConfig?.let { updateConfig ->
    val workspaceUpdateDiff = workspaceConfig.diff(updateConfig)
    // Built the same way as the list above, but it diffs the workspace config against the proposed
    // update; with no proposed config both the items and the config are empty or null.
    workspaceUpdateDiff
      .mapNotNull { (key, value) ->
        val description = updateConfig.bundlesToLoad.firstOrNull { it.name == key }
                          ?: workspaceConfig.bundlesToLoad.firstOrNull { it.name == key }
                          ?: return@mapNotNull null

        val frontendOnly = description.meta["frontend-only"] == "true"
        val vendor = description.meta["vendor"] ?: "Unknown author"
        BasicPluginInfo(
          description.name,
          description.readableName(),
          vendor,
          0.0f,
          MarketplaceUrls.pluginPageURL(description.name.name),
          null,
          emptyList(),
          description.meta["description"],
          description.meta["documentation-url"],
          frontendOnly
        ).let {
          PluginListItem.NewConfigurationItem(
            it,
            value.first != null && value.second == null,
            value.first,
            value.second
          )
        }
      }
      .filterNot { pluginsUnderProgress.contains(it.pluginInfo.pluginName) }
      .sortedBy { it.pluginInfo.pluginName.name } to updateConfig
  } ?: (emptyList<PluginListItem.NewConfigurationItem>() to null)
  val newWorkspaceConfigurationPlugins = newWorkspaceConfigurationItems.map { it.pluginInfo.pluginName }.toSet()
  val newWorkspaceConfigurationItemsToShow = newWorkspaceConfigurationItems
    .filterNot { ALL_MICRO_PLUGINS.contains(it.pluginInfo.pluginName.name) }

  // Names in this union are excluded from the installed, removed, promoted and marketplace lists,
  // so each plugin shows in only one category.
  val newConfigurationPluginsSet = newConfigurationPlugins + newWorkspaceConfigurationPlugins

  // With no WorkspaceConfigUpdateEntity, updates is null and every item's availableUpdateVersion
  // stays null.
  val proposedConfig = singletonOrNull(WorkspaceConfigUpdateEntity::class)?.proposedConfig
  val updates = proposedConfig?.let { appliedConfig.diff(it) }

  // installed globally, in the workspace, both or neither
  fun installedState(
    requestedGlobalPlugins: Map<PluginName, PluginVersion>,
    workspaceConfig: ResolvedPluginsConfig,
    pluginName: PluginName,
  ): PluginInstalledState {
    // For example, a plugin requested globally that also appears in the workspace bundles gives
    // GLOBAL_AND_WORKSPACE, and one that is only a dependency of a global request gives GLOBAL.
    val isLocal = requestedDirectlyOrByDependency(requestedGlobalPlugins, workspaceConfig, pluginName)
    val isWorkspace = workspaceConfig.bundlesToLoad.any { it.name == pluginName }
    return if (isLocal && isWorkspace) PluginInstalledState.GLOBAL_AND_WORKSPACE
    else if (isLocal) PluginInstalledState.GLOBAL
    else if (isWorkspace) PluginInstalledState.WORKSPACE
    else PluginInstalledState.UNINSTALLED
  }

  // Both sorts are stable, so the final order groups items by PluginInstalledState in its natural
  // order, with names ascending inside each group.
  val installed = fetchInstalledList(
    query,
    bundledPluginSet(),
    workspaceConfig,
    requestedGlobalPlugins,
    installedVersionsState
  )
    .filterNot { newConfigurationPluginsSet.contains(it.pluginName) } // exclude "new" plugins, if any
    .map { pi ->
      PluginListItem.Item(
        pluginInfo = pi,
        installed = installedState(
          requestedGlobalPlugins,
          workspaceConfig,
          pi.pluginName
        ),
        managementContext = managementContext,
        requiredByWorkspace = if (requestedDirectly(requestedWorkspacePlugins, pi.pluginName)) {
          // A direct workspace request outranks a dependency, so a plugin that is both counts as
          // EXPLICITLY.
          RequiredState.EXPLICITLY
        }
        else if (requestedByDependency(requestedWorkspacePlugins,
                                       workspaceConfig,
                                       pi.pluginName)) RequiredState.IMPLICITLY
        else RequiredState.NOT_REQUESTED,
        installedVersion = workspaceAllBundlesVersions[pi.pluginName],
        availableUpdateVersion = updates?.get(pi.pluginName)?.second
      )
    }
    .sortedBy { it.pluginInfo.pluginName.name }
    .sortedBy { it.installed }
  // Bundled plugins that are neither installed nor new show as "Removed".
  val uninstalledPluginsPremarketplace = uninstalledBundledPlugins(query,
                                                                   managementContext,
                                                                   alreadyInstalledPlugins + newConfigurationPluginsSet)
    .sortedBy { it.pluginInfo.pluginName.name }
  val uninstalledBundled = uninstalledPluginsPremarketplace.map { it.pluginInfo.pluginName }.toSet()
  val loadMarketplace = true
  // This list is built without network data, and a blank query adds only the promoted plugins that
  // are not already listed.
  val premarketplaceData = buildList<Pair<Category, List<PluginListItem>>> {
    if (newWorkspaceConfigurationConfig != null && newWorkspaceConfigurationItemsToShow.isNotEmpty()) {
      newWorkspaceConfiguration(pluginScope, newWorkspaceConfigurationItemsToShow, newWorkspaceConfigurationConfig)
    }
    if (newConfigurationItemsToShow.isNotEmpty()) {
      newConfiguration(pluginScope, newConfigurationItemsToShow, workspaceConfig)
    }

    if (query.isBlank()) {
      val promotedPluginsToShow = promotedPlugins
        ?.filter {
          !alreadyInstalledPlugins.contains(it.pluginName) &&
          !newConfigurationPluginsSet.contains(it.pluginName) &&
          !uninstalledBundled.contains(it.pluginName)
        }
        ?.map { plugin ->
          Item(
            plugin,
            PluginInstalledState.FROM_MARKETPLACE,
            managementContext,
            RequiredState.NOT_REQUESTED
          )
        }
        ?.sortedBy { it.pluginInfo.pluginName.name }
        ?: emptyList()
      if (promotedPluginsToShow.isNotEmpty()) {
        add(Category("Marketplace", promotedPluginsToShow.size) to promotedPluginsToShow)
      }
    }
    if (installed.isNotEmpty()) add(Category("Installed", installed.size) to installed)
    if (uninstalledPluginsPremarketplace.isNotEmpty()) add(Category("Removed", uninstalledPluginsPremarketplace.size) to uninstalledPluginsPremarketplace)
    // With a non-blank query, an empty placeholder category marks the marketplace search in
    // progress until the second publish replaces it.
    if (query.isNotBlank()) add(Category("Marketplace: Loading", 0) to emptyList())
  }.categoriesSeparatedWithGaps()

  // Publishing here lets the tab show local results before the marketplace request finishes.
  withEntities(pluginsTab) {
    PluginsTabChangeCoroutine(pluginsTab, premarketplaceData, query, reviewsRequestMutableFlow)
  }

  val fromMarketplace = if (loadMarketplace) {
    // Response errors, connect timeouts and unresolved addresses are logged at info level, and any
    // other failure at error level; either way the result becomes an empty list, so the second
    // publish still happens.
    catching {
      fromMarketplaceFetch(marketplaceClient, query)
    }.onFailure { e ->
      when (e) {
        is ResponseException,
        is ConnectTimeoutException,
        is UnresolvedAddressException -> Logger.logger.info(e) {
          "Failed to fetch plugins list from marketplace for query: `$query`"
        }
        else -> Logger.logger.error(e) {
          "Exception was thrown during marketplace fetching for query: `$query`"
        }
      }
    }.getOrNull().orEmpty()
  }
  else {
    emptyList()
  }
  // Hidden bundled plugins are filtered only here, and each remaining name is emitted to
  // lastUpdateRequestMutableFlow before sorting, so emission follows the marketplace's order.
  val fromMarketplaceToShow = fromMarketplace
    .filter { plugin ->
      !alreadyInstalledPlugins.contains(plugin.pluginName) &&
      !newConfigurationPluginsSet.contains(plugin.pluginName) &&
      !uninstalledBundled.contains(plugin.pluginName) &&
      !hiddenBundledPlugins.contains(plugin.pluginName)
    }
    .map { plugin ->
      Item(plugin,
           PluginInstalledState.FROM_MARKETPLACE,
           managementContext,
           RequiredState.NOT_REQUESTED)
    }
    .onEach { lastUpdateRequestMutableFlow.emit(it.pluginInfo.pluginName) }
    .sortedBy { it.pluginInfo.pluginName.name }

  // Replaces the requested icon set with exactly the names now shown from the marketplace.
  iconRequestMutableStateFlow.emit(fromMarketplaceToShow.map { it.pluginInfo.pluginName }.toSet())


  val taken = fromMarketplaceToShow.isNotEmpty()
  val data = buildList<Pair<Category, List<PluginListItem>>> {
    if (newWorkspaceConfigurationConfig != null && newWorkspaceConfigurationItemsToShow.isNotEmpty()) {
      newWorkspaceConfiguration(pluginScope, newWorkspaceConfigurationItemsToShow, newWorkspaceConfigurationConfig)
    }

    if (newConfigurationItemsToShow.isNotEmpty()) {
      newConfiguration(pluginScope, newConfigurationItemsToShow, workspaceConfig)
    }

    // For a blank query the marketplace category comes before Installed; for a non-blank query it
    // comes after Removed.
    if (taken && query.isBlank()) {
      add(Category("Marketplace", fromMarketplaceToShow.size) to fromMarketplaceToShow)
    }

    if (installed.isNotEmpty()) {
      add(Category("Installed", installed.size) to installed)
    }

    if (uninstalledPluginsPremarketplace.isNotEmpty()) {
      add(Category("Removed", uninstalledPluginsPremarketplace.size) to uninstalledPluginsPremarketplace)
    }

    if (taken && query.isNotBlank()) {
      add(Category("Marketplace", fromMarketplaceToShow.size) to fromMarketplaceToShow)
    }
  }.categoriesSeparatedWithGaps()

  // The unfiltered marketplace result is passed along with the displayed list.
  withEntities(pluginsTab) {
    PluginsTabMarketplaceCoroutine(pluginsTab, data, query, reviewsRequestMutableFlow, fromMarketplace)
  }
}

/**
 * Missing vendor metadata falls back to "Unknown author"; the rating is 0.0f, and the
 * frontend-only flag comes from the "frontend-only" meta value.
 */
private fun PluginDescriptor.toBasicPluginInfo() = BasicPluginInfo(
  name,
  readableName(),
  meta["vendor"] ?: "Unknown author",
  0.0f,
  MarketplaceUrls.pluginPageURL(name.name),
  null,
  emptyList(),
  meta["description"],
  meta["documentation-url"],
  meta["frontend-only"] == "true",
)

/**
 * Micro plugins never match; a blank query matches all others, and otherwise the trimmed query is
 * a case-insensitive substring test on the name or the readable name, so " git " matches a name
 * containing "Git".
 */
private fun PluginDescriptor.matches(query: String) =
  !ALL_MICRO_PLUGINS.contains(name.name) &&
  (query.isBlank() || name.name.contains(query.trim(), ignoreCase = true) || readableName().contains(query.trim(), ignoreCase = true))

/**
 * Plugins in the workspace config, or requested globally and applied or bundled (frontend-only ones are
 * never in the workspace config), that match the query; their versions go to [installedVersionsState].
 */
private fun fetchInstalledList(
  query: String,
  bundledPlugins: PluginSet,
  workspaceConfig: ResolvedPluginsConfig,
  requestedGlobalPlugins: Map<PluginName, PluginVersion>,
  installedVersionsState: StateCell<PersistentMap<PluginName, PluginVersion>>,
): List<BasicPluginInfo> {
  // The workspace entries come first; applied entries precede bundled ones, so distinctBy keeps
  // the applied descriptor when both carry the same name.
  val loaded = workspaceConfig.bundlesToLoad.map { it.name }.toSet()
  // With no applied config provider, only bundled plugins can supply the global entries.
  val applied = AppliedPluginsConfigProvider()?.bundlesToLoad.orEmpty()
  val installed = workspaceConfig.bundlesToLoad +
                  (applied + bundledPlugins.plugins).distinctBy { it.name }.filter { it.name in requestedGlobalPlugins && it.name !in loaded }
  // Versions are stored for all installed plugins before query filtering, so the map does not
  // shrink while a search is active.
  installedVersionsState.update { installed.associate { it.name to it.version }.toPersistentMap() }
  return installed.filter { it.matches(query) }.map { it.toBasicPluginInfo() }
}

/**
 * Lists bundled plugins that are neither excluded nor filtered out by the query, each marked
 * UNINSTALLED and NOT_REQUESTED.
 */
private fun uninstalledBundledPlugins(
  query: String,
  managementContext: PluginManagementContext,
  excluded: Set<PluginName>,
): List<Item> = bundledPluginSet().plugins
  .filter { it.name !in excluded && it.matches(query) }
  .map { Item(it.toBasicPluginInfo(), PluginInstalledState.UNINSTALLED, managementContext, RequiredState.NOT_REQUESTED) }

private fun requestedDirectly(requested: Map<PluginName, PluginVersion>, pluginName: PluginName) = pluginName in requested

/** Whether a requested plugin of the workspace config depends on [pluginName], directly or through others. */
private fun requestedByDependency(
  requested: Map<PluginName, PluginVersion>,
  workspaceConfig: ResolvedPluginsConfig,
  pluginName: PluginName,
): Boolean {
  // Plugins not in the workspace config have no known dependencies and end the search on their
  // branch.
  val byName = workspaceConfig.bundlesToLoad.associateBy { it.name }
  val seen = mutableSetOf<PluginName>()
  // The seen set is shared across all requested roots, so each plugin is expanded at most once and
  // dependency cycles end; for requested A with A→B and B→C, asking about C gives true through B.
  fun dependsOn(name: PluginName): Boolean = seen.add(name) &&
    byName[name]?.deps?.keys.orEmpty().any { it == pluginName || dependsOn(it) }
  // A requested plugin counts only if something it reaches depends on pluginName; the plugin's own
  // request is checked by requestedDirectly.
  return requested.keys.any { dependsOn(it) }
}

private fun requestedDirectlyOrByDependency(
  requested: Map<PluginName, PluginVersion>,
  workspaceConfig: ResolvedPluginsConfig,
  pluginName: PluginName,
) = requestedDirectly(requested, pluginName) || requestedByDependency(requested, workspaceConfig, pluginName)

/** Each category followed by its items; a half gap opens the list and a gap separates categories. */
private fun List<Pair<Category, List<PluginListItem>>>.categoriesSeparatedWithGaps(): List<PluginListItem> =
  flatMapIndexed { index, (category, items) ->
    listOf(if (index == 0) PluginListItem.HalfGap else PluginListItem.Gap, category) + items
  }

/**
 * The Approve All handler gets the config passed in, which at its call sites is the workspace
 * config.
 */
private fun MutableList<Pair<Category, List<PluginListItem>>>.newConfiguration(
  pluginScope: PluginScope,
  items: List<PluginListItem.NewConfigurationItem>,
  config: ResolvedPluginsConfig,
) {
  add(Category("New Configuration", items.size, approveAllButton(NewConfigurationApproveAllHandler(pluginScope, config))) to items)
}

/**
 * The Approve All handler gets the proposed workspace-update config rather than the current one.
 */
private fun MutableList<Pair<Category, List<PluginListItem>>>.newWorkspaceConfiguration(
  pluginScope: PluginScope,
  items: List<PluginListItem.NewConfigurationItem>,
  config: ResolvedPluginsConfig,
) {
  add(Category("New Workspace Configuration", items.size, approveAllButton(WorkspaceConfigurationApproveAllHandler(pluginScope, config))) to items)
}

/**
 * Returns a slot that renders a small "Approve All" button in the category header row and forwards
 * clicks to onClick.
 */
private fun approveAllButton(onClick: (HandlerScope) -> Unit): (RowScope) -> Unit = { row ->
  row.SmallButton(text = "Approve All", onClick = onClick)
}
