/*
 * Renders the cell for a plugin entry by passing the item's plugin data to pluginItemCell,
 * together with the list options and the flow used to request reviews.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import kotlinx.coroutines.flow.MutableSharedFlow
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

class ItemCellView(
  private val opts: ListItemOpts,
  private val reviewsRequestMutableFlow: MutableSharedFlow<PluginName>,
  private val item: PluginListItem,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // The item must be PluginListItem.Item, or this cast throws.
    val pluginItem = item as PluginListItem.Item
    // Here the cell always gets its edit controls and shows installation status instead of an
    // update button.
    context.pluginItemCell(
      opts = opts,
      reviewsRequestMutableFlow = reviewsRequestMutableFlow,
      pluginInfo = pluginItem.pluginInfo,
      showInstalledScopeInfo = true,
      suggestedUpdateVersion = pluginItem.availableUpdateVersion,
      installedVersion = pluginItem.installedVersion,
      editControls = true,
      installed = pluginItem.installed,
      managementContext = pluginItem.managementContext,
      requiredByWorkspace = pluginItem.requiredByWorkspace,
      frontendOnly = pluginItem.pluginInfo.frontendOnly,
    )
  }
}
