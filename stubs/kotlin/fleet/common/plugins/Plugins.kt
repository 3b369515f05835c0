// Stand-in for the host IDE's plugin state: bundled plugins, the trusted repository, the settings
// key of plugin commands, and the entities of resolved, proposed and approved configs.
package fleet.common.plugins

import com.jetbrains.rhizomedb.impl.PlainEntity
import fleet.bundles.PluginCommand
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.bundles.PluginVersion
import fleet.bundles.ResolvedPluginsConfig
import fleet.common.settings.SettingsKey
import host.Host
import kotlinx.coroutines.flow.StateFlow

sealed class ApproveTarget {
  data class Config(val config: ResolvedPluginsConfig) : ApproveTarget()
  data class Commands(val commands: List<PluginCommand>) : ApproveTarget()
}

class WorkspaceResolvedPluginsConfigEntity : PlainEntity() {
  lateinit var resolvedPluginsConfig: ResolvedPluginsConfig
}

class WorkspaceConfigUpdateEntity : PlainEntity() {
  lateinit var proposedConfig: ResolvedPluginsConfig
}

class WorkspacePluginsResolutionProblemEntity : PlainEntity() {
  lateinit var pluginName: PluginName
}

class WorkspaceResolvedConfigApprovalEntity : PlainEntity() {
  lateinit var approvedTarget: ApproveTarget
}

/** One command a line: "add name", "add name 1.2", "remove name". */
val pluginsToInstallKey = SettingsKey<List<PluginCommand>>(
  emptyList(),
  { lines ->
    lines.map { it.trim().split(Regex("\\s+")) }.mapNotNull { words ->
      when (words[0]) {
        "add" -> PluginCommand.Add(PluginName(words[1]), words.getOrNull(2)?.let(PluginVersion::fromString))
        "remove" -> PluginCommand.Remove(PluginName(words[1]))
        else -> null
      }
    }
  },
  { commands ->
    commands.map {
      when (it) {
        is PluginCommand.Add -> listOfNotNull("add", it.pluginName.name, it.version?.version).joinToString(" ")
        is PluginCommand.Remove -> "remove ${it.pluginName.name}"
      }
    }
  },
)

fun bundledPluginSet(): PluginSet = Host.current.bundled

fun bundledPluginsConfig() = Host.current.bundledConfig

/** The marketplace catalog's plugins (every version) and the bundled ones. */
fun trustedPluginRepository(): StateFlow<PluginSet> = Host.current.trusted

fun currentShipVersion() = PluginVersion.fromString("1.40")

fun currentShipPluginVersion() = currentShipVersion()

/** Names whose versions differ: first = this side, second = the other. */
fun ResolvedPluginsConfig.diff(other: ResolvedPluginsConfig): Map<PluginName, Pair<PluginVersion?, PluginVersion?>> {
  val mine = bundlesToLoad.associate { it.name to it.version }
  val theirs = other.bundlesToLoad.associate { it.name to it.version }
  return (mine.keys + theirs.keys).associateWith { mine[it] to theirs[it] }.filterValues { it.first != it.second }
}

fun union(a: PluginSet, b: PluginSet) = PluginSet(a.plugins + b.plugins)
