/*
 * Starts a marketplace server from the stub catalog and points the client at it through the
 * `marketplace.url` property. It expects `fetchMarketplaceList` to return only versions compatible
 * with ship version 1.40, newest first. The server is stopped in `finally`, even when an assertion
 * fails.
 */
package fleet.settings.plugin.marketplace

import fleet.bundles.PluginVersion
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlinx.coroutines.runBlocking
import marketplace.MarketplaceServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Path

class MarketplaceClientTest {
  @Test
  fun resultsKeepTheCompatibleVersionsNewestFirst() {
    val server = MarketplaceServer().start(Path.of("stubs/data/marketplace/catalog.json"))
    System.setProperty("marketplace.url", server.url)
    val client = MarketplaceClient(HttpClient(CIO))
    val ship = PluginVersion.fromString("1.40")
    try {
      runBlocking {
        assertEquals(listOf("1.2.0", "1.0.0").map(PluginVersion::fromString), client.fetchMarketplaceList("acme.lintbox", ship, false).first().versions)
        assertEquals(listOf(PluginVersion.fromString("2.4.0")), client.fetchMarketplaceList("dunmore.sql", ship, false).first().versions)
      }
    } finally {
      server.stop()
    }
  }
}
