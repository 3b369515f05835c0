/*
 * Declares the database entity that links a plugin name and an icon theme to an optional file
 * path.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity

import fleet.bundles.PluginName
import fleet.settings.plugin.marketplace.PluginIconTheme

import java.nio.file.Path

interface PluginIcon : LegacyEntity {
  /**
   * Indexed so that findPluginIcon can look icons up by plugin name; several icons may share one
   * id and differ by theme.
   */
  @Indexed
  var id: PluginName
  var theme: PluginIconTheme
  var path: Path?
}
