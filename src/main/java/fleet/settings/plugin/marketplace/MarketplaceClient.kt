/*
 * Wraps the marketplace HTTP API. Each public call sends a GET to the base address plus a path,
 * passes its arguments as query parameters and decodes the JSON body into the wire types. The icon
 * call instead saves the raw bytes to a temp file. fetchMarketplaceList and getUpdateInformation
 * then turn the wire types into BasicPluginInfo and PluginDescriptor.
 */
package fleet.settings.plugin.marketplace

import fleet.bundles.PluginDescriptor
import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import fleet.settings.plugin.BasicPluginInfo
import io.ktor.client.HttpClient
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import java.nio.file.Path
import kotlin.io.path.createTempFile
import kotlin.io.path.writeBytes

/** Talks to the marketplace server at [MarketplaceUrls.base]; a non-2xx answer throws ResponseException. */
class MarketplaceClient(private val httpClient: HttpClient) {
  /**
   * Extra fields from the server are ignored, but a missing field without a default still fails
   * decoding.
   */
  private val json = Json { ignoreUnknownKeys = true }

  /**
   * The base address is read on every call, so setting it after the client is built still takes
   * effect. With neither source set, the call throws IllegalStateException.
   */
  private suspend fun get(path: String, vararg params: Pair<String, Any?>): HttpResponse =
    httpClient.get((MarketplaceUrls.base ?: error("marketplace.url is not set")) + path) {
      expectSuccess = true
      // A null value adds no parameter, so a null shipVersion sends no ship parameter. A repeated
      // key appends, so each plugin name becomes its own plugin parameter.
      params.forEach { (key, value) -> parameter(key, value) }
    }

  private suspend inline fun <reified T> getJson(path: String, vararg params: Pair<String, Any?>): T =
    json.decodeFromString(get(path, *params).bodyAsText())

  suspend fun searchPlugins(spec: PluginQuerySpec): GraphQLPluginList = when (spec) {
    is PluginQuerySpec.List -> getJson("/plugins", "query" to spec.query, "promoted" to spec.promoted, "offset" to spec.offset)
  }

  /** The promoted plugins for an empty query, else the search results, with the versions compatible with [shipVersion]. */
  suspend fun fetchMarketplaceList(query: String, shipVersion: PluginVersion, emptyQuery: Boolean): List<BasicPluginInfo> =
    searchPlugins(PluginQuerySpec.List(query, null, emptyQuery, 0)).plugins.map { p ->
      val versions = p.versions.filter { it.compatibleWith(shipVersion) }.map { PluginVersion.fromString(it.version) }
      // The icon path and documentation link stay null here; versions are sorted highest first.
      BasicPluginInfo(PluginName(p.name), p.readableName, p.vendor, p.rating, MarketplaceUrls.pluginPageURL(p.name), null,
                      versions.sortedDescending(), p.description, null, p.frontendOnly)
    }

  suspend fun getPluginReviews(name: String, offset: Int, count: Int): List<PluginReview>? =
    getJson("/reviews", "plugin" to name, "offset" to offset, "count" to count)

  /** Updates compatible with [shipVersion] (all when null), each plugin's latest first. */
  suspend fun searchUpdates(names: List<PluginName>, shipVersion: PluginVersion?): GraphQLUpdatesList =
    getJson("/updates", "ship" to shipVersion?.version, *names.map { "plugin" to it.name }.toTypedArray())

  suspend fun getUpdateInformation(name: PluginName, version: String): PluginDescriptor =
    getJson<UpdateDescriptor>("/update", "plugin" to name.name, "version" to version).let { d ->
      PluginDescriptor(PluginName(d.name), PluginVersion.fromString(d.version),
                       d.deps.entries.associate { PluginName(it.key) to PluginVersion.fromString(it.value) }, d.meta)
    }

  suspend fun getPluginIconToPath(name: PluginName, theme: PluginIconTheme): Path =
    createTempFile("${name.name}-${theme.key}", ".png").apply {
      // Each call writes a new temp file, even for the same name and theme.
      writeBytes(get("/icon", "plugin" to name.name, "theme" to theme.key).bodyAsBytes())
    }
}
