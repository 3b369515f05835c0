// Stand-in for the plugin marketplace: an HTTP server on this machine answering from a catalog file.
package marketplace

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import fleet.bundles.PluginVersion
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Path
import kotlin.io.path.readBytes
import kotlin.io.path.readText

/**
 * GET /plugins?query&promoted&offset: {"total","plugins"}; /updates?plugin…&ship: {"updates"}, compatible, latest first;
 * /update?plugin&version: a descriptor; /reviews?plugin&offset&count; /icon?plugin&theme=default|dark: PNG.
 * An unknown plugin or version: 404.
 */
class MarketplaceServer {
  private lateinit var server: HttpServer
  val url get() = "http://localhost:${server.address.port}"

  fun start(catalog: Path) = apply {
    val plugins = Json.parseToJsonElement(catalog.readText()).jsonObject.arr("plugins")
    server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    server.createContext("/") { it.answer(plugins, catalog.resolveSibling("icons")) }
    server.start()
  }

  fun stop() = server.stop(0)
}

private fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.content.orEmpty()
private fun JsonObject.arr(key: String) = get(key)?.jsonArray.orEmpty().map { it.jsonObject }
private fun JsonObject.compatibleWith(ship: String?) = ship == null ||
  PluginVersion.fromString(ship).let { PluginVersion.fromString(str("since")) <= it && it <= PluginVersion.fromString(str("until")) }

private fun HttpExchange.answer(plugins: List<JsonObject>, icons: Path) {
  val params = requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
    .map { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
  fun param(key: String) = params.firstOrNull { it.first == key }?.second
  fun plugin(name: String?) = plugins.firstOrNull { it.str("name") == name }
  val offset = param("offset")?.toInt() ?: 0
  val body: Any? = when (requestURI.path) {
    "/plugins" -> param("query").orEmpty().lowercase().let { query ->
      val found = plugins.filter { p ->
        (param("promoted") != "true" || p.str("promoted") == "true") &&
        listOf("name", "readableName", "vendor", "description").any { p.str(it).lowercase().contains(query) }
      }
      JsonObject(mapOf("total" to JsonPrimitive(found.size), "plugins" to JsonArray(found.drop(offset))))
    }
    "/updates" -> params.filter { it.first == "plugin" }.map { plugin(it.second) }.takeIf { null !in it }?.let { found ->
      val updates = found.flatMap { p ->
        p!!.arr("versions").filter { it.compatibleWith(param("ship")) }
          .sortedByDescending { PluginVersion.fromString(it.str("version")) }
          .map { JsonObject(it + ("name" to p.getValue("name"))) }
      }
      JsonObject(mapOf("updates" to JsonArray(updates)))
    }
    "/update" -> plugin(param("plugin"))?.let { p ->
      p.arr("versions").firstOrNull { it.str("version") == param("version") }?.let { v ->
        buildJsonObject {
          put("name", p.str("name"))
          put("version", v.str("version"))
          put("deps", p["deps"] ?: JsonObject(emptyMap()))
          putJsonObject("meta") {
            listOf("readableName", "description", "vendor").forEach { put(it, p.str(it)) }
            put("frontend-only", p.str("frontendOnly"))
          }
        }
      }
    }
    "/reviews" -> plugin(param("plugin"))?.let { JsonArray(it.arr("reviews").drop(offset).take(param("count")?.toInt() ?: Int.MAX_VALUE)) }
    "/icon" -> plugin(param("plugin"))?.get("icons")?.jsonObject?.get(param("theme"))?.let { icons.resolve(it.jsonPrimitive.content).readBytes() }
    else -> null
  }
  val bytes = (body as? ByteArray) ?: body?.toString()?.toByteArray()
  responseHeaders.add("Content-Type", if (body is ByteArray) "image/png" else "application/json")
  sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
  bytes?.let(responseBody::write)
  close()
}
