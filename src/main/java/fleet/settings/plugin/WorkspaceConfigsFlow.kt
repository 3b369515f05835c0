package fleet.settings.plugin

import com.jetbrains.rhizomedb.singletonOrNull
import fleet.bundles.ResolvedPluginsConfig
import fleet.common.plugins.WorkspaceResolvedPluginsConfigEntity

internal object WorkspaceConfigsFlow : () -> ResolvedPluginsConfig? {
    override fun invoke(): ResolvedPluginsConfig? {
        // Null when no WorkspaceResolvedPluginsConfigEntity exists.
        val workspacePlugins = singletonOrNull(WorkspaceResolvedPluginsConfigEntity::class)
        return workspacePlugins?.resolvedPluginsConfig
    }
}
