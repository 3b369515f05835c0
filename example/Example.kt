// The host's part, as a user runs it: starts the marketplace stand-in, builds the host stand-in
// from stubs/data, loads the plug-in, runs its workers, opens the Plugins view and passes the
// commands read from standard input to it as a user's keys and clicks.
package example

import fleet.compose.theme.keys.ThemeKind
import fleet.settings.plugin.PluginsManagementPlugin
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

const val HELP = "commands: open | type TEXT | cursor N | select N | click LABEL | click N LABEL | popup N | menu N | " +
                 "answer LABEL | theme light|dark | show | quit"

/** The host stand-in on a copy of the sample data, with the plug-in loaded, its workers running and its tab open. */
@OptIn(ExperimentalPathApi::class)
class Session(isLocal: Boolean = true, internalMode: Boolean = false) : AutoCloseable {
  val data: Path = Path.of("stubs/data")
  val server = MarketplaceServer().start(data.resolve("marketplace/catalog.json"))
  val config: Path = createTempDirectory("config")
  val workspace: Path = createTempDirectory("workspace").also { data.resolve("workspace").copyToRecursively(it, followLinks = false, overwrite = true) }
  val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
  val host: Host
  var ui: UiDriver

  init {
    System.setProperty("marketplace.url", server.url)
    host = Host(data, config, workspace, isLocal = isLocal, internalMode = internalMode)
    host.start(scope)
    host.load(PluginsManagementPlugin())
    host.runWorkers()
    ui = runBlocking { UiDriver(host.pluginScope, host.open().renderer) }
  }

  override fun close() {
    ui.close()
    scope.cancel()
    server.stop()
  }
}

fun main(args: Array<String>) = Session(internalMode = "--internal" in args).use { runBlocking { it.commandLoop() } }

/** Shows the tab, reads a command and passes it on, until quit or the end of the input. */
private suspend fun Session.commandLoop() {
  println(HELP)
  while (true) {
    ui.awaitSettled()
    println(ui.text())
    print("> ")
    val line = readlnOrNull()?.trim() ?: break
    val (command, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
    fun row(s: String = arg) = s.toIntOrNull() ?: error("'$s' is not a row number")
    try {
      when (command) {
        "quit" -> break
        "open" -> ui = UiDriver(host.pluginScope, host.open().renderer).also { ui.close() }
        "type" -> ui.type(arg)
        "cursor" -> ui.cursor(row())
        "select" -> ui.select(row())
        "click" -> arg.split(" ", limit = 2).let { if (it.size == 2 && it[0].toIntOrNull() != null) ui.click(it[1], row(it[0])) else ui.click(arg) }
        "popup" -> ui.openPopup(row())
        "menu" -> ui.openMenu(row())
        "answer" -> ui.answer(arg)
        "theme" -> ui.theme = if (arg == "dark") ThemeKind.Dark else ThemeKind.Light
        "show" -> {}
        else -> error(if (line.isEmpty()) "empty command; $HELP" else "unknown command '$command'; $HELP")
      }
    }
    catch (e: IllegalStateException) {
      println("error: ${e.message}")
    }
  }
}
