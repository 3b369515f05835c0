/*
 * Edits the plugin command lists kept in local settings and in a project's settings, adding a
 * plugin together with its micro-plugins or removing a plugin and the plugins chosen alongside it.
 * Each entry point reads the current lists, builds the new list, and then either writes it at once
 * or goes through a progress path. The progress path is taken when the requested plugin set
 * changes and plugin resolution also gives a different result. withProgress creates one progress
 * entity per affected plugin, runs the write, suspends until the applied configuration moves or a
 * resolution problem names one of those plugins, and then deletes the entities. On most write
 * paths, signApproval runs on the combined command list before the settings are written.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.api.FileAddress
import fleet.bundles.PluginCommand
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.bundles.PluginVersion
import fleet.bundles.PluginsConfig
import fleet.bundles.asPluginRepository
import fleet.bundles.calculateRequestedPlugins
import fleet.bundles.resolveFrontendOnlyPlugins
import fleet.bundles.resolveWorkspacePlugins
import fleet.common.currentWorkspace
import fleet.common.plugins.WorkspacePluginsResolutionProblemEntity
import fleet.common.plugins.bundledPluginsConfig
import fleet.common.plugins.currentShipVersion
import fleet.common.plugins.pluginsToInstallKey
import fleet.common.settings.SettingsFileLocation
import fleet.common.settings.changeLocal
import fleet.common.settings.changeProject
import fleet.common.settings.querySettingKeyOnHost
import fleet.common.settings.querySettingsKey
import fleet.frontend.currentWorkspaceIsLocal
import fleet.frontend.layout.WindowEntity
import fleet.kernel.change
import fleet.kernel.plugins.AppliedPluginsConfig
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.query
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Single-name form that wraps the name in a one-element set and delegates to the set version.
 */
private suspend fun withProgress(
  name: PluginName,
  oldState: PluginInstalledState,
  action: suspend () -> Unit,
) = withProgress(setOf(name), oldState, action)

private suspend fun withProgress(
  names: Set<PluginName>,
  oldState: PluginInstalledState,
  action: suspend () -> Unit,
) {
  // The applied config is captured before the action runs, so the wait below can tell when a new
  // config has been applied.
  val oldConfig = singletonOrNull(AppliedPluginsConfig::class)?.pluginsConfig
  // This reactive query pairs the applied config with the resolution problems reported for the
  // given names only. Whenever either side changes, it emits a new pair.
  val flow = query { singletonOrNull(AppliedPluginsConfig::class)?.pluginsConfig to byEntityType(WorkspacePluginsResolutionProblemEntity::class).filter { names.contains(it.pluginName) } }.matchesFlow().map { it.value }
  // Creates one progress entity per name in a single transaction, and every entity records the
  // same oldState.
  val progressEntities = change {
    names.map { pluginName ->
      new(PluginsManagementActionProgress::class) {
        this.name = pluginName
        this.oldState = oldState
      }
    }
  }
  action()
  // Suspends until a problem shows up for one of the names or a non-null applied config differs
  // from the captured one. The action has already run by this point, so the progress stays visible
  // until its effect is observed.
  flow.first { (newConfig, problems) -> problems.isNotEmpty() || (newConfig != null && newConfig != oldConfig) }
  change { progressEntities.forEach { it.delete() } }
}

/**
 * Gives the plugin a command targets, whether the command is an Add or a Remove.
 */
private fun PluginCommand.name() = when (this) {
  is PluginCommand.Add -> pluginName
  is PluginCommand.Remove -> pluginName
}

/**
 * Drops each existing command whose plugin is named in commands, then appends commands, so the
 * newest command per plugin wins. For example, [Add(a), Remove(b)] with [Add(b)] gives [Add(a),
 * Add(b)].
 */
private fun List<PluginCommand>.addCommandsAndSimplify(commands: List<PluginCommand>): List<PluginCommand> =
  filter { it.name() !in commands.map { c -> c.name() } } + commands

/**
 * Removes both Add and Remove commands for the one plugin.
 */
private fun List<PluginCommand>.clearForPlugin(pluginName: PluginName): List<PluginCommand> =
  filterNot { it.name() == pluginName }

private fun List<PluginCommand>.clearForPlugins(pluginNames: List<PluginName>): List<PluginCommand> =
  filter { it.name() !in pluginNames }

suspend fun addPluginGlobally(
  fileAddress: FileAddress?,
  pluginName: PluginName,
  installed: PluginInstalledState,
  trustedPlugins: PluginSet,
  frontendOnly: Boolean,
) {
  val appliedConfig = byEntityType(AppliedPluginsConfig::class).first()
  val namesToLoad = appliedConfig.pluginsConfig.bundlesToLoad.map { it.name.name }

  // Keeps only the micro-plugins of this parent that are not already in bundlesToLoad. The result
  // is null when the parent has no entry, and orEmpty below turns that into an empty list.
  val microPluginsToAdd = MICRO_PLUGINS_BY_PARENT[pluginName.name]?.filterNot { it in namesToLoad }
  val oldGlobal = querySettingsKey(pluginsToInstallKey)
  val projectLocation = fileAddress?.let { SettingsFileLocation.Project(it) }
  // Project commands are read only when a fileAddress is given; a missing key or a missing address
  // counts as an empty list.
  val oldWorkspace = projectLocation?.let { location -> querySettingsKey(location, pluginsToInstallKey) } ?: emptyList()
  // The micro-plugin Adds come first and the parent comes last. Only the parent goes into
  // affectedPlugins, so progress tracks the parent alone.
  val newCommands = microPluginsToAdd.orEmpty().map { PluginCommand.Add(PluginName(it)) } + listOf(PluginCommand.Add(pluginName))
  changeGlobalPluginsAndCreateProgressIfNeeded(oldGlobal, newCommands, oldWorkspace, setOf(pluginName), installed, trustedPlugins, frontendOnly)
}

suspend fun removePluginGlobally(
  fileAddress: FileAddress?,
  pluginName: PluginName,
  presentableName: String,
  installed: PluginInstalledState,
  trustedPlugins: PluginSet,
  frontendOnly: Boolean,
  window: WindowEntity,
) {
  val oldGlobal = querySettingsKey(pluginsToInstallKey)
  val projectLocation = fileAddress?.let { SettingsFileLocation.Project(it) }
  val oldWorkspace = projectLocation?.let { querySettingsKey(projectLocation, pluginsToInstallKey) } ?: emptyList()
  // The callback receives the plugins to remove, which may include dependents. Each of them gets a
  // Remove command and its own progress entity.
  removeThePluginMaybeWithAllDependentOnes(pluginName, presentableName, window) { pluginsToRemove ->
    val removeCommands = pluginsToRemove.map { PluginCommand.Remove(it) }
    changeGlobalPluginsAndCreateProgressIfNeeded(oldGlobal, removeCommands, oldWorkspace, pluginsToRemove.toSet(), installed, trustedPlugins, frontendOnly)
  }
}

private suspend fun changeGlobalPluginsAndCreateProgressIfNeeded(
  oldGlobal: List<PluginCommand>,
  newCommands: List<PluginCommand>,
  oldWorkspace: List<PluginCommand>,
  affectedPlugins: Set<PluginName>,
  installed: PluginInstalledState,
  trustedPlugins: PluginSet,
  frontendOnly: Boolean,
) {
  val isLocalCase = currentWorkspaceIsLocal()

  val newGlobal = oldGlobal.addCommandsAndSimplify(newCommands)

  // For a non-local workspace that is not frontend-only, the global list is written directly, with
  // no approval and no progress.
  if (!isLocalCase && !frontendOnly) {
    changeLocal(pluginsToInstallKey, newGlobal)
    return
  }

  val defaultPlugins = bundledPluginsConfig().commands
  // In the frontend-only case, only global commands are compared. Otherwise the project commands
  // are appended on both sides so that the project's requests are counted too.
  val requestedPluginsSetChanged = if (frontendOnly) {
    isRequestedPluginsSetChanged(defaultPlugins, oldGlobal, oldGlobal + newCommands)
  } else {
    isRequestedPluginsSetChanged(defaultPlugins, oldGlobal + oldWorkspace, oldGlobal + newCommands + oldWorkspace)
  }
  val shouldSomethingChange = shouldSomethingChangeAfterResolution(
    trustedPlugins,
    defaultPlugins + oldGlobal + oldWorkspace,
    defaultPlugins + oldGlobal + newCommands + oldWorkspace,
    frontendOnly
  )

  // If the requested set is unchanged or resolution gives the same result, nothing visible will
  // load or unload, so the list is simply written.
  if (!requestedPluginsSetChanged || !shouldSomethingChange) {
    changeLocal(pluginsToInstallKey, newGlobal)
  }
  else {
    withProgress(affectedPlugins, installed) {
      // Approval covers the global and project commands together before the global list is saved.
      signApproval(newGlobal + oldWorkspace, frontendOnly)
      changeLocal(pluginsToInstallKey, newGlobal)
    }
  }
}

private fun isRequestedPluginsSetChanged(
  bundled: List<PluginCommand>,
  oldCommands: List<PluginCommand>,
  newCommands: List<PluginCommand>,
): Boolean {
  // Bundled commands are placed first in both configs, so only differences coming from the user
  // commands affect the comparison.
  val requestedPluginsBefore = calculateRequestedPlugins(PluginsConfig(bundled + oldCommands))
  val requestedPluginsAfter = calculateRequestedPlugins(PluginsConfig(bundled + newCommands))
  return requestedPluginsBefore != requestedPluginsAfter
}

suspend fun addPluginToWorkspace(
  pluginName: PluginName,
  fileAddress: FileAddress,
  installed: PluginInstalledState,
  trustedPlugins: PluginSet,
) {
  val bundledPlugins = bundledPluginsConfig().commands
  val appliedConfig = byEntityType(AppliedPluginsConfig::class).first()
  val namesToLoad = appliedConfig.pluginsConfig.bundlesToLoad.map { it.name.name }
  val microPluginsToAdd = MICRO_PLUGINS_BY_PARENT[pluginName.name]?.filterNot { it in namesToLoad }
  val workspaceEntity = currentWorkspace()
  // Commands from the workspace host come first, before project commands, and are empty when there
  // is no current workspace or host id.
  val remoteSettings = workspaceEntity?.workspaceHostId
                         ?.let { querySettingKeyOnHost(it, pluginsToInstallKey) }
                       ?: emptyList()
  val key = SettingsFileLocation.Project(fileAddress)
  val oldWorkspace = (querySettingsKey(key, pluginsToInstallKey) ?: emptyList())
  // Uses the same micro-plugin expansion as the global add, but merges it into the project list
  // instead.
  val newWorkspace = oldWorkspace.addCommandsAndSimplify(microPluginsToAdd.orEmpty().map { PluginCommand.Add(PluginName(it)) } + listOf(PluginCommand.Add(pluginName)))
  // The Boolean telling whether progress is shown is ignored here.
  withMaybeProgress(pluginName, installed, trustedPlugins, bundledPlugins, remoteSettings + oldWorkspace, remoteSettings + newWorkspace) { _ ->
    signApproval(remoteSettings + newWorkspace, false)
    changeProject(pluginsToInstallKey, fileAddress, newWorkspace)
  }
}

/**
 * Runs the action directly or inside withProgress, and passes true to the action only when
 * progress is shown.
 */
private suspend fun withMaybeProgress(
  name: PluginName,
  installed: PluginInstalledState,
  trustedPlugins: PluginSet,
  bundled: List<PluginCommand>,
  oldCommands: List<PluginCommand>,
  newCommands: List<PluginCommand>,
  action: suspend (Boolean) -> Unit,
) {
  if (!isProgressNeeded(trustedPlugins, bundled, oldCommands, newCommands)) {
    action(false)
  }
  else {
    withProgress(name, installed) {
      action(true)
    }
  }
}

/** True when the new commands change the requested plugins and, after resolution, what is loaded. */
private suspend fun isProgressNeeded(
  trustedPlugins: PluginSet,
  bundled: List<PluginCommand>,
  oldCommands: List<PluginCommand>,
  newCommands: List<PluginCommand>,
): Boolean {
  val requestedChanged = isRequestedPluginsSetChanged(bundled, oldCommands, newCommands)
  val shouldSomethingChange =
    shouldSomethingChangeAfterResolution(trustedPlugins,
                                         bundled + oldCommands,
                                         bundled + newCommands,
                                         false)
  return requestedChanged && shouldSomethingChange
}

private suspend fun shouldSomethingChangeAfterResolution(
  trustedPlugins: PluginSet,
  oldCommands: List<PluginCommand>,
  newCommands: List<PluginCommand>,
  frontendOnly: Boolean
): Boolean {
  // The current ship version is parsed so that resolution can check plugin compatibility against
  // it.
  val shipVersion = PluginVersion.fromString(currentShipVersion().version)
  val pluginRepository = trustedPlugins.asPluginRepository()
  val oldConfig = PluginsConfig(oldCommands)
  val newConfig = PluginsConfig(newCommands)
  // The old workspace resolution is computed for both branches, because frontend-only resolution
  // needs its config as a base.
  val oldWorkspaceResolution = resolveWorkspacePlugins(oldConfig, shipVersion, pluginRepository)
  if (!frontendOnly) {
    val newWorkspaceResolution = resolveWorkspacePlugins(newConfig, shipVersion, pluginRepository)
    // Any difference in workspace resolution between the old and new commands counts as a change.
    return oldWorkspaceResolution != newWorkspaceResolution
  } else {
    val oldFrontendOnlyResolution = resolveFrontendOnlyPlugins(oldConfig, shipVersion, pluginRepository, oldWorkspaceResolution.config)
    // Both frontend-only resolutions are built on the old workspace config. This way only
    // differences among frontend-only plugins count, not shifts in workspace plugins.
    val newFrontendOnlyResolution = resolveFrontendOnlyPlugins(newConfig, shipVersion, pluginRepository, oldWorkspaceResolution.config)
    return oldFrontendOnlyResolution != newFrontendOnlyResolution
  }
}

suspend fun removePluginFromWorkspace(
  fileAddress: FileAddress,
  pluginName: PluginName,
  presentableName: String,
  installed: PluginInstalledState,
  window: WindowEntity,
) {
  val key = SettingsFileLocation.Project(fileAddress)
  val oldWorkspace = (querySettingsKey(key, pluginsToInstallKey) ?: emptyList())
  val workspaceEntity = currentWorkspace()
  val remoteSettings = workspaceEntity?.workspaceHostId?.let { querySettingKeyOnHost(it, pluginsToInstallKey) } ?: emptyList()
  // This path always shows progress, but it tracks only pluginName even when namesToRemove holds
  // dependents.
  removeThePluginMaybeWithAllDependentOnes(pluginName, presentableName, window) { namesToRemove ->
    withProgress(pluginName, installed) {
      // Removes every command for each chosen name, including Remove commands.
      val newWorkspace = oldWorkspace.clearForPlugins(namesToRemove)
      signApproval(remoteSettings + newWorkspace, false)
      changeProject(pluginsToInstallKey, fileAddress, newWorkspace)
    }
  }
}

/**
 * Drops the project's command for one plugin. When nothing would change after resolution, it
 * writes straight away without checking dependents. Otherwise it asks through
 * removeThePluginIfNoDependentOnes and writes inside withProgress.
 */
suspend fun removePluginRequirementFromWorkspace(
  fileAddress: FileAddress,
  pluginName: PluginName,
  presentableName: String,
  installed: PluginInstalledState,
  trustedPlugins: PluginSet,
  window: WindowEntity,
) {
  val bundledPlugins = bundledPluginsConfig().commands
  val workspaceEntity = currentWorkspace()
  val remoteSettings = workspaceEntity?.workspaceHostId?.let { querySettingKeyOnHost(it, pluginsToInstallKey) } ?: emptyList()
  val key = SettingsFileLocation.Project(fileAddress)
  val oldWorkspace = querySettingsKey(key, pluginsToInstallKey) ?: emptyList()
  val newWorkspace = oldWorkspace.clearForPlugin(pluginName)
  // The check runs with host commands included on both sides, the same way the later writes
  // combine them for approval.
  if (!isProgressNeeded(trustedPlugins, bundledPlugins, remoteSettings + oldWorkspace, remoteSettings + newWorkspace)) {
    signApproval(remoteSettings + newWorkspace, false)
    changeProject(pluginsToInstallKey, fileAddress, newWorkspace)
  }
  else {
    removeThePluginIfNoDependentOnes(pluginName, presentableName, window) { namesToRemove ->
      withProgress(pluginName, installed) {
        // The removal starts again from oldWorkspace, so the list built above is not reused here.
        val workspaceWithoutRemoved = oldWorkspace.clearForPlugins(namesToRemove)
        signApproval(remoteSettings + workspaceWithoutRemoved, false)
        changeProject(pluginsToInstallKey, fileAddress, workspaceWithoutRemoved)
      }
    }
  }
}
