package fleet.settings.plugin.marketplace

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.ResponseException
import kotlinx.coroutines.runBlocking
import marketplace.MarketplaceServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.ConnectException
import java.nio.file.Path

class MarketplaceClientTest {
  private val server = MarketplaceServer().start(Path.of("stubs/data/marketplace/catalog.json"))
  private val client = MarketplaceClient(HttpClient(CIO))
  private val ship = PluginVersion.fromString("1.40")

  init {
    System.setProperty("marketplace.url", server.url)
  }

  private fun <T> call(f: suspend MarketplaceClient.() -> T): T = try {
    runBlocking { client.f() }
  } finally {
    server.stop()
  }

  @Test
  fun searchesTheCatalog() = call {
    assertEquals(listOf("dunmore.sql", "dunmore.sql.charts"),
                 fetchMarketplaceList("DUNMORE", ship, false).map { it.pluginName.name })
    assertEquals(listOf("acme.lintbox.rules"), fetchMarketplaceList("dead code", ship, false).map { it.pluginName.name })
    assertEquals(4, fetchMarketplaceList("", ship, true).size)
  }

  @Test
  fun latestCompatibleUpdate() = call {
    val dunmore = listOf(PluginName("dunmore.sql"))
    assertEquals("2.4.0", searchUpdates(dunmore, ship).updates.first().version)
    assertEquals("3.0.0", searchUpdates(dunmore, PluginVersion.fromString("1.50")).updates.first().version)
    assertEquals(listOf(PluginVersion.fromString("2.4.0")), fetchMarketplaceList("dunmore.sql", ship, false).first().versions)
  }

  @Test
  fun unknownPluginIs404() = call {
    val e = assertThrows<ResponseException> { runBlocking { getUpdateInformation(PluginName("no.such.plugin"), "1.0") } }
    assertEquals(404, e.response.status.value)
  }

  @Test
  fun stoppedServerFailsToConnect() {
    server.stop()
    assertThrows<ConnectException> { runBlocking { client.searchPlugins(PluginQuerySpec.List("", null, false, 0)) } }
  }
}
