/*
 * Finds a plugin's icon for one theme in the database bound to the current thread.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl

import fleet.bundles.PluginName
import fleet.settings.plugin.marketplace.PluginIconTheme

/**
 * Fetches every icon whose indexed id equals pluginName, then returns the first one whose theme
 * matches, or null when none does.
 */
fun findPluginIcon(pluginName: PluginName, theme: PluginIconTheme): PluginIcon? =
  lookupImpl(DbContext.threadBound.impl, PluginIcon::id, pluginName, PluginIcon::class)
    .find { icon -> icon.theme == theme }
