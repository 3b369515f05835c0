/*
 * Returns the proposed config held by the single WorkspaceConfigUpdateEntity, or null when that
 * entity is absent.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.singletonOrNull
import fleet.bundles.ResolvedPluginsConfig
import fleet.common.plugins.WorkspaceConfigUpdateEntity

internal object WorkspaceUpdateProposedConfigFlow : () -> ResolvedPluginsConfig? {
    override fun invoke(): ResolvedPluginsConfig? {
        return singletonOrNull(WorkspaceConfigUpdateEntity::class)?.proposedConfig
    }
}
