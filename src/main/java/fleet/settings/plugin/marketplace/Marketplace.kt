/*
 * Declares the marketplace wire types: the search spec sent as query parameters and the JSON
 * shapes the client decodes for plugin lists, updates, update descriptors and reviews. It also
 * holds the icon themes and the builder for plugin page links.
 */
package fleet.settings.plugin.marketplace

import fleet.bundles.PluginVersion
import kotlinx.serialization.Serializable

sealed interface PluginQuerySpec {
  /** [promoted] keeps only the marketplace's promoted plugins. */
  data class List(val query: String, val tag: String?, val promoted: Boolean, val offset: Int) : PluginQuerySpec
}

@Serializable
data class GraphQLPluginList(val total: Int, val plugins: List<MarketplacePlugin>)

@Serializable
data class MarketplacePlugin(
  val name: String,
  val readableName: String,
  val vendor: String,
  val description: String? = null,
  val rating: Float = 0f,
  val frontendOnly: Boolean = false,
  val versions: List<MarketplaceVersion>,
)

@Serializable
data class MarketplaceVersion(val version: String, val since: String, val until: String) {
  /**
   * Both bounds are inclusive, so a ship version equal to since or until counts as compatible.
   */
  fun compatibleWith(ship: PluginVersion) =
    PluginVersion.fromString(since) <= ship && ship <= PluginVersion.fromString(until)
}

@Serializable
data class GraphQLUpdatesList(val updates: List<MarketplaceUpdate>)

@Serializable
data class MarketplaceUpdate(val name: String, val mpUpdateId: Int, val version: String, val size: Int)

@Serializable
data class UpdateDescriptor(val name: String, val version: String, val deps: Map<String, String>, val meta: Map<String, String>)

@Serializable
data class PluginReview(val author: String, val rating: Int, val comment: String)

/**
 * key is the value sent as the theme parameter, and it is also part of the icon's temp file name.
 */
enum class PluginIconTheme(val key: String) { DEFAULT("default"), DARCULA("dark") }

object MarketplaceUrls {
  /** The server's address: system property `marketplace.url`, else env `MARKETPLACE_URL`. */
  val base: String? get() = System.getProperty("marketplace.url") ?: System.getenv("MARKETPLACE_URL")

  /**
   * With no base address set, the link is just the path, starting with /plugin/.
   */
  fun pluginPageURL(name: String) = "${base.orEmpty()}/plugin/$name"
}
