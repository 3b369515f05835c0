/*
 * Returns the names of the PluginsManagementActionProgress entities as a set, so duplicate names
 * collapse.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.byEntityType
import fleet.bundles.PluginName

internal object PluginsUnderProgressFlow : () -> Set<PluginName> {
  override fun invoke(): Set<PluginName> = byEntityType(PluginsManagementActionProgress::class).map { it.name }.toSet()
}
