/*
 * Returns the resolved plugins config held by the single WorkspaceResolvedPluginsConfigEntity, or
 * null when no such entity exists.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.singletonOrNull
import fleet.bundles.ResolvedPluginsConfig
import fleet.common.plugins.WorkspaceResolvedPluginsConfigEntity

internal object WorkspaceConfigsFlow : () -> ResolvedPluginsConfig? {
    override fun invoke(): ResolvedPluginsConfig? {
        return singletonOrNull(WorkspaceResolvedPluginsConfigEntity::class)?.resolvedPluginsConfig
    }
}
