/*
 * Fills in a newly created PluginIcon's id, theme and path from the values captured at
 * construction.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.settings.plugin.marketplace.PluginIconTheme
import java.nio.file.Path

class PluginIconInitializer(
  val bundleName: PluginName,
  val theme: PluginIconTheme,
  val path: Path
): (PluginIcon) -> Unit {
  override fun invoke(icon: PluginIcon) {
    // The icon's id is the plugin name itself.
    icon.id = bundleName
    icon.theme = theme
    icon.path = path
  }
}
