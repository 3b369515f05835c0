package fleet.settings.plugin

import host.Host
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import marketplace.MarketplaceServer
import noria.UiDriver
import java.nio.file.Path
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.copyToRecursively
import kotlin.io.path.createTempDirectory
import kotlin.io.path.readText

/** The host's part, as the example does it: the plug-in loaded into the host stand-in, its tab open. */
@OptIn(ExperimentalPathApi::class)
class TabFixture(isLocal: Boolean = true, internalMode: Boolean = false) : AutoCloseable {
  val data: Path = Path.of("stubs/data")
  val server = MarketplaceServer().start(data.resolve("marketplace/catalog.json"))
  val config: Path = createTempDirectory("config")
  val workspace: Path = createTempDirectory("workspace").also { data.resolve("workspace").copyToRecursively(it, followLinks = false, overwrite = true) }
  val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
  val host: Host
  val ui: UiDriver

  init {
    System.setProperty("marketplace.url", server.url)
    host = Host(data, config, workspace, isLocal = isLocal, internalMode = internalMode)
    host.start(scope)
    host.load(PluginsManagementPlugin())
    host.runWorkers()
    ui = runBlocking { UiDriver(host.pluginScope, host.open().renderer) }
  }

  /** The tab once it has settled. */
  fun text(): String = runBlocking { ui.awaitSettled(); ui.text() }

  /** The list row whose text contains [name]. */
  fun row(name: String): Int = text().lines().firstNotNullOf { line -> Regex("""^\s+(\d+)\.\S*\s.*\b\Q$name\E\b""").find(line)?.groupValues?.get(1)?.toInt() }

  fun globalSettings() = config.resolve("settings.txt").readText()

  fun projectSettings() = workspace.resolve(".settings/settings.txt").readText()

  override fun close() {
    ui.close()
    scope.cancel()
    server.stop()
  }
}
