// Stand-in for the host IDE's plugin loader: resolves bundled + global + project commands into the
// workspace config after each settings change, and applies a config once an approval for it is
// signed (each approval is used once). An approved workspace update's commands go to the project settings.
package host

import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.impl.Store
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.bundles.PluginCommand
import fleet.bundles.PluginDescriptor
import fleet.bundles.PluginsConfig
import fleet.bundles.ResolvedPluginsConfig
import fleet.bundles.asPluginRepository
import fleet.bundles.frontendOnly
import fleet.bundles.resolveFrontendOnlyPlugins
import fleet.bundles.resolveWorkspacePlugins
import fleet.common.plugins.ApproveTarget
import fleet.common.plugins.WorkspaceConfigUpdateEntity
import fleet.common.plugins.WorkspacePluginsResolutionProblemEntity
import fleet.common.plugins.WorkspaceResolvedConfigApprovalEntity
import fleet.common.plugins.WorkspaceResolvedPluginsConfigEntity
import fleet.common.plugins.currentShipVersion
import fleet.common.plugins.pluginsToInstallKey
import fleet.common.settings.SettingsFileLocation
import fleet.common.settings.change
import fleet.common.settings.querySettingsKey
import fleet.frontend.FrontendResolvedConfigApprovalEntity
import fleet.frontend.PluginsConfigApproval
import fleet.kernel.plugins.AppliedPluginsConfig
import fleet.kernel.plugins.LoadedPluginEntity

internal class Loader(private val host: Host) {
  private var lastCommands: List<PluginCommand>? = null
  private var update: List<PluginCommand>? = null

  private fun config(commands: List<PluginCommand>) = PluginsConfig(host.bundledConfig.commands + commands)

  private fun resolve(commands: List<PluginCommand>) =
    resolveWorkspacePlugins(config(commands), currentShipVersion(), host.trusted.value.asPluginRepository())

  private fun frontendOnly(commands: List<PluginCommand>, workspace: Set<PluginDescriptor>) =
    resolveFrontendOnlyPlugins(config(commands), currentShipVersion(), host.trusted.value.asPluginRepository(),
                               ResolvedPluginsConfig(workspace)).config.bundlesToLoad

  private fun settings() = querySettingsKey(pluginsToInstallKey) +
                           host.workspaceAddress?.let { querySettingsKey(SettingsFileLocation.Project(it), pluginsToInstallKey) }.orEmpty()

  private fun target(target: ApproveTarget) = when (target) {
    is ApproveTarget.Commands -> resolve(target.commands).config
    is ApproveTarget.Config -> target.config
  }

  private val applied get() = singletonOrNull(AppliedPluginsConfig::class)?.pluginsConfig?.bundlesToLoad.orEmpty()

  /** The applied config as approved earlier (bundled + global); a pending [update] adds its commands to the workspace's. */
  fun init(update: List<PluginCommand>?) {
    val global = querySettingsKey(pluginsToInstallKey)
    val workspace = resolve(global).config.bundlesToLoad
    apply(workspace + frontendOnly(global, workspace))
    this.update = update?.also { Store.new(WorkspaceConfigUpdateEntity::class) { proposedConfig = resolve(settings() + it).config } }
    round()
  }

  suspend fun run() {
    Store.revision.collect { if (Store.read(::round)) Store.bump() }
  }

  /** One pass over settings and approvals; true when it changed the store. */
  private fun round(): Boolean {
    var changed = false
    val commands = settings()
    if (commands != lastCommands) {
      lastCommands = commands
      val resolution = resolve(commands)
      (singletonOrNull(WorkspaceResolvedPluginsConfigEntity::class) ?: Store.new(WorkspaceResolvedPluginsConfigEntity::class) {})
        .resolvedPluginsConfig = resolution.config
      byEntityType(WorkspacePluginsResolutionProblemEntity::class).forEach(Store::delete)
      resolution.unresolved.forEach { Store.new(WorkspacePluginsResolutionProblemEntity::class) { pluginName = it } }
      update?.let { singletonOrNull(WorkspaceConfigUpdateEntity::class)?.proposedConfig = resolve(commands + it).config }
      changed = true
    }
    val workspace = singletonOrNull(WorkspaceResolvedPluginsConfigEntity::class)!!
    singletonOrNull(WorkspaceConfigUpdateEntity::class)?.let { update ->
      if (byEntityType(WorkspaceResolvedConfigApprovalEntity::class).any { target(it.approvedTarget) == update.proposedConfig }) {
        workspace.resolvedPluginsConfig = update.proposedConfig
        Store.delete(update)
        host.workspaceAddress?.let(SettingsFileLocation::Project)?.let {
          change(it, pluginsToInstallKey, querySettingsKey(it, pluginsToInstallKey).orEmpty() + this.update.orEmpty())
        }
        this.update = null
        lastCommands = settings()
        changed = true
      }
    }
    byEntityType(PluginsConfigApproval::class).filter { target(it.workspaceApproval.approvedTarget) == workspace.resolvedPluginsConfig }
      .forEach {
        apply(workspace.resolvedPluginsConfig.bundlesToLoad + applied.filter { p -> p.frontendOnly })
        Store.delete(it.workspaceApproval)
        Store.delete(it)
        changed = true
      }
    byEntityType(FrontendResolvedConfigApprovalEntity::class).forEach {
      val (frontend, rest) = applied.partition { p -> p.frontendOnly }
      apply(when (val target = it.approvedTarget) {
              is ApproveTarget.Commands -> rest.toSet() + frontendOnly(target.commands, rest.toSet())
              is ApproveTarget.Config -> target.config.bundlesToLoad + frontend
            })
      Store.delete(it)
      changed = true
    }
    return changed
  }

  /** Sets the applied config and keeps one LoadedPluginEntity per plugin in it. */
  private fun apply(bundles: Set<PluginDescriptor>) {
    (singletonOrNull(AppliedPluginsConfig::class) ?: Store.new(AppliedPluginsConfig::class) {}).pluginsConfig = ResolvedPluginsConfig(bundles)
    val loaded = byEntityType(LoadedPluginEntity::class)
    loaded.filter { it.plugin !in bundles }.forEach(Store::delete)
    (bundles - loaded.map { it.plugin }.toSet()).forEach { Store.new(LoadedPluginEntity::class) { plugin = it } }
  }
}
