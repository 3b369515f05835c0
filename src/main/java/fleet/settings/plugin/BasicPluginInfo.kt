package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import java.nio.file.Path

/**
 * What the tab shows of a plugin, from the workspace config, the bundled set or the marketplace;
 * [name] is the readable name.
 */
data class BasicPluginInfo(
  val pluginName: PluginName,
  val name: String,
  val vendor: String,
  val rating: Float,
  val url: String,
  val iconPath: Path?,
  val versions: List<PluginVersion>,
  val description: String?,
  val documentationUrl: String?,
  val frontendOnly: Boolean,
)
