/*
 * Renders the details view for one plugin list item: plugin info comes from either item kind,
 * installation fields only from Item, and the installed version from shared state by plugin name.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import fleet.common.fs.SharedWorkspaceRootEntity
import kotlinx.collections.immutable.PersistentMap
import noria.NoriaContext
import noria.StateCell

internal class PluginDetailsItem(
  private val installedVersionsState: StateCell<PersistentMap<PluginName, PluginVersion>>,
) : (NoriaContext, PluginListItem, Any?) -> Unit {
  override fun invoke(
    context: NoriaContext,
    item: PluginListItem,
    index: Any?,
  ) {
    // Other item kinds return early, rendering nothing.
    val pluginInfo = (item as? PluginListItem.Item)?.pluginInfo
      ?: (item as? PluginListItem.NewConfigurationItem ?: return).pluginInfo
    val frontendOnly = pluginInfo.frontendOnly
    val installed = (item as? PluginListItem.Item)?.installed
    val managementContext = (item as? PluginListItem.Item)?.managementContext
    // For NewConfigurationItem this is NOT_REQUESTED, and installed and managementContext are
    // null.
    val requiredByWorkspace = (item as? PluginListItem.Item)?.requiredByWorkspace ?: RequiredState.NOT_REQUESTED
    // Uses the first workspace root entity, or null if there is none.
    val workspaceRootEntity = SharedWorkspaceRootEntity.all().firstOrNull()
    val installedVersions = context.read(installedVersionsState)
    context.pluginDetailsView(
      pluginInfo,
      installedVersions[pluginInfo.pluginName],
      workspaceRootEntity,
      installed,
      managementContext,
      requiredByWorkspace,
      frontendOnly,
    )
  }
}
