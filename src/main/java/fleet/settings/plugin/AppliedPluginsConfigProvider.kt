/*
 * Exposes, as a no-argument function, the plugins config held by the singleton
 * AppliedPluginsConfig entity.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.singletonOrNull
import fleet.bundles.ResolvedPluginsConfig
import fleet.kernel.plugins.AppliedPluginsConfig

object AppliedPluginsConfigProvider : () -> ResolvedPluginsConfig? {
  override fun invoke(): ResolvedPluginsConfig? {
    // Gives null when singletonOrNull finds no such entity.
    return singletonOrNull(AppliedPluginsConfig::class)?.pluginsConfig
  }
}
