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
import kotlin.io.path.copyToRecursively
import kotlin.io.path.createTempDirectory

const val HELP = "commands: open | type TEXT | cursor N | select N | click LABEL | click N LABEL | popup N | menu N | " +
                 "answer LABEL | theme light|dark | show | quit"

@OptIn(kotlin.io.path.ExperimentalPathApi::class)
fun main(args: Array<String>) = runBlocking {
  val data = Path.of("stubs/data")
  val server = MarketplaceServer().start(data.resolve("marketplace/catalog.json"))
  System.setProperty("marketplace.url", server.url)
  val workspace = createTempDirectory("workspace")
  data.resolve("workspace").copyToRecursively(workspace, followLinks = false, overwrite = true)
  val host = Host(data, createTempDirectory("config"), workspace, internalMode = "--internal" in args)
  val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
  host.start(scope)
  host.load(PluginsManagementPlugin())
  host.runWorkers()
  var driver = UiDriver(host.pluginScope, host.open().renderer)
  println(HELP)
  while (true) {
    driver.awaitSettled()
    println(driver.text())
    print("> ")
    val line = readlnOrNull()?.trim() ?: break
    val (command, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
    fun row(s: String = arg) = s.toIntOrNull() ?: error("'$s' is not a row number")
    try {
      when (command) {
        "quit" -> break
        "open" -> driver = UiDriver(host.pluginScope, host.open().renderer).also { driver.close() }
        "type" -> driver.type(arg)
        "cursor" -> driver.cursor(row())
        "select" -> driver.select(row())
        "click" -> arg.split(" ", limit = 2).let { if (it.size == 2 && it[0].toIntOrNull() != null) driver.click(it[1], row(it[0])) else driver.click(arg) }
        "popup" -> driver.openPopup(row())
        "menu" -> driver.openMenu(row())
        "answer" -> driver.answer(arg)
        "theme" -> driver.theme = if (arg == "dark") ThemeKind.Dark else ThemeKind.Light
        "show" -> {}
        else -> error(if (line.isEmpty()) "empty command; $HELP" else "unknown command '$command'; $HELP")
      }
    }
    catch (e: IllegalStateException) {
      println("error: ${e.message}")
    }
  }
  driver.close()
  scope.cancel()
  server.stop()
}
