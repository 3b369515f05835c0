// Stand-in for the host IDE itself: reads the sample data (bundled plugins and commands, the
// marketplace catalog, settings, workspace), keeps the plugin configs through the Loader, and
// loads a plug-in: its view types and workers run in the plugin scope.
package host

import com.jetbrains.rhizomedb.impl.Store
import fleet.api.FileAddress
import fleet.bundles.Coordinates
import fleet.bundles.PluginDescriptor
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.bundles.PluginVersion
import fleet.bundles.PluginsConfig
import fleet.common.WorkspaceEntity
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.plugins.pluginsToInstallKey
import fleet.common.plugins.union
import fleet.dock.api.DockPaths
import fleet.dock.connectors.DockPathKeys
import fleet.frontend.navigation.OpenScope
import fleet.frontend.navigation.OpenedView
import fleet.frontend.navigation.ViewTypeBuilder
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.Worker
import fleet.net.HttpClientApi
import fleet.util.logging.KLogger
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Path
import kotlin.io.path.copyTo
import kotlin.io.path.createParentDirectories
import kotlin.io.path.exists
import kotlin.io.path.notExists
import kotlin.io.path.readLines
import kotlin.io.path.readText

class Host(
  val dataDir: Path,
  val configDir: Path,
  val workspaceRoot: Path? = null,
  val isLocal: Boolean = true,
  val internalMode: Boolean = false,
  val testMode: Boolean = false,
) {
  val bundled = PluginSet(json.decodeFromString<List<PluginJson>>(dataDir.resolve("bundled/plugins.json").readText())
                            .map { it.descriptor() }.toSet())
  val bundledConfig = PluginsConfig(commands(dataDir.resolve("bundled/commands.txt")))
  val trusted = MutableStateFlow(union(bundled, PluginSet(catalog())))
  val workspaceAddress = workspaceRoot?.let { FileAddress(it.toString()) }
  val views = mutableListOf<ViewTypeBuilder<*>>()
  val workers = mutableListOf<Worker>()
  lateinit var pluginScope: PluginScope

  init {
    current = this
  }

  /** Seeds the global settings, fills the store and launches the loader in [scope]. */
  fun start(scope: CoroutineScope) {
    val log = KLogger("host")
    pluginScope = PluginScope(scope + SupervisorJob(scope.coroutineContext[Job]) + HttpClientApi(HttpClient(CIO)) +
                              DockPaths(mapOf(DockPathKeys.bundledCodeCachePath to dataDir.resolve("bundled/codecache"),
                                              DockPathKeys.codeCachePath to configDir.resolve("codecache"))) +
                              CoroutineExceptionHandler { _, e -> log.error(e, "plugin coroutine failed") })
    configDir.resolve("settings.txt").let { if (it.notExists()) dataDir.resolve("global-settings.txt").copyTo(it.createParentDirectories()) }
    val loader = Loader(this)
    Store.write {
      Store.all().forEach(Store::delete)
      workspaceAddress?.let { address ->
        Store.new(SharedWorkspaceRootEntity::class) { dirAddress = address }
        Store.new(WorkspaceEntity::class) { workspaceHostId = "local" }
      }
      loader.init(dataDir.resolve("workspace-update.txt").takeIf { it.exists() }?.let(::commands))
    }
    scope.launch { loader.run() }
  }

  fun load(plugin: Plugin<*>) {
    val contributions = ContributionScope().apply { with(plugin) { load(pluginScope) } }.contributions
    views += contributions.filterIsInstance<ViewTypeBuilder<*>>()
    workers += contributions.filterIsInstance<Worker>()
  }

  fun runWorkers(): List<Job> = workers.map { pluginScope.launch(CoroutineName(it.name ?: "worker")) { it.body(this) } }

  /** Runs the Open of the view type whose jump action is named [jumpAction]. */
  suspend fun open(jumpAction: String = "Plugins…"): OpenedView =
    views.first { view -> view.jumpActions.any { it.name == jumpAction } }.open!!(OpenScope)

  private fun commands(file: Path) = pluginsToInstallKey.read(file.readLines())

  private fun catalog() = json.decodeFromString<Catalog>(dataDir.resolve("marketplace/catalog.json").readText()).plugins.flatMap { p ->
    p.versions.map { v ->
      val meta = mapOf("readableName" to p.readableName, "vendor" to p.vendor, "description" to p.description,
                       "since" to v.since, "until" to v.until, "frontend-only" to "true".takeIf { p.frontendOnly })
      PluginJson(p.name, v.version, p.deps, meta.filterValues { it != null }.mapValues { it.value!! }).descriptor()
    }
  }.toSet()

  companion object {
    lateinit var current: Host
    private val json = Json { ignoreUnknownKeys = true }
  }
}

@Serializable
private class PluginJson(
  val name: String, val version: String, val deps: Map<String, String> = emptyMap(),
  val meta: Map<String, String> = emptyMap(), val icons: Map<String, String> = emptyMap(),
) {
  fun descriptor() = PluginDescriptor(PluginName(name), PluginVersion.fromString(version),
                                      deps.entries.associate { PluginName(it.key) to PluginVersion.fromString(it.value) },
                                      meta, icons.mapValues { Coordinates(it.value) })
}

@Serializable
private class Catalog(val plugins: List<CatalogPlugin>)

@Serializable
private class CatalogPlugin(
  val name: String, val readableName: String, val vendor: String, val description: String,
  val frontendOnly: Boolean = false, val deps: Map<String, String> = emptyMap(), val versions: List<CatalogVersion>,
)

@Serializable
private class CatalogVersion(val version: String, val since: String? = null, val until: String? = null)
