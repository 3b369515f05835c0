/*
 * Maps a plugin's info to its plain name as a CharSequence.
 */
package fleet.settings.plugin

object PluginNameMapper : (BasicPluginInfo) -> CharSequence {
  override fun invoke(pluginInfo: BasicPluginInfo) = pluginInfo.pluginName.name
}
