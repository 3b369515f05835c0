// Stand-in for the host IDE's plugin resolution: requested plugins from commands, and each one with
// its dependencies picked from a repository.
package fleet.bundles

class PluginRepository(val plugins: Map<PluginName, List<PluginDescriptor>>)

fun PluginSet.asPluginRepository() = PluginRepository(plugins.groupBy { it.name })

data class PluginsResolution(val config: ResolvedPluginsConfig, val unresolved: Set<PluginName>)

val PluginDescriptor.frontendOnly get() = meta["frontend-only"] == "true"

/** Applies the commands in order; an Add without version requests "0" (any). */
fun calculateRequestedPlugins(config: PluginsConfig): Map<PluginName, PluginVersion> =
  config.commands.fold(mapOf()) { requested, command ->
    when (command) {
      is PluginCommand.Add -> requested + (command.pluginName to (command.version ?: PluginVersion.fromString("0")))
      is PluginCommand.Remove -> requested - command.pluginName
    }
  }

fun resolveWorkspacePlugins(config: PluginsConfig, shipVersion: PluginVersion, repository: PluginRepository) =
  repository.resolve(config, shipVersion, false, emptySet())

fun resolveFrontendOnlyPlugins(
  config: PluginsConfig, shipVersion: PluginVersion, repository: PluginRepository, workspaceConfig: ResolvedPluginsConfig,
) = repository.resolve(config, shipVersion, true, workspaceConfig.bundlesToLoad.map { it.name }.toSet())

private fun PluginDescriptor.fits(ship: PluginVersion, min: PluginVersion) = version >= min &&
  (meta["since"]?.let { PluginVersion.fromString(it) <= ship } ?: true) &&
  (meta["until"]?.let { ship <= PluginVersion.fromString(it) } ?: true)

/** Newest compatible version of each requested plugin of the given kind, then its dependencies. */
private fun PluginRepository.resolve(
  config: PluginsConfig, ship: PluginVersion, frontendOnly: Boolean, present: Set<PluginName>,
): PluginsResolution {
  val picked = LinkedHashMap<PluginName, PluginDescriptor>()
  val unresolved = mutableSetOf<PluginName>()
  fun pick(name: PluginName, min: PluginVersion): Boolean {
    if (name in present || name in picked) return true
    val plugin = plugins[name].orEmpty().filter { it.fits(ship, min) }.maxByOrNull { it.version }
    if (plugin != null) picked[name] = plugin
    return (plugin != null && plugin.deps.all { (dep, version) -> pick(dep, version) })
      .also { if (!it) { picked.remove(name); unresolved += name } }
  }
  calculateRequestedPlugins(config)
    .filterKeys { (plugins[it]?.any { p -> p.frontendOnly } ?: false) == frontendOnly }
    .forEach { (name, version) -> pick(name, version) }
  return PluginsResolution(ResolvedPluginsConfig(picked.values.toSet()), unresolved)
}
