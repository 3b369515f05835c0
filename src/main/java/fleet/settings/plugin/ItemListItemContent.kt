/*
 * Builds a plugin list row, wrapping the cell in a context menu when menu items are available. It
 * reads the plugin scope from the context, uses the first shared workspace root it finds to build
 * menu actions, and then either draws the cell inside withMenu or draws it directly.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.isInternalMode
import fleet.compose.theme.components.withMenu
import fleet.frontend.localPluginScope
import kotlinx.coroutines.flow.MutableSharedFlow
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

class ItemListItemContent(
  private val reviewsRequestMutableFlow: MutableSharedFlow<PluginName>,
  private val item: PluginListItem
) : (NoriaContext, ListItemOpts) -> Unit {

  override fun invoke(row: NoriaContext, opts: ListItemOpts) {

    // The plugin scope comes from the enclosing context and is only used for the menu actions.
    val pluginScope = row.getCurrent(localPluginScope)
    val pluginItem = item as PluginListItem.Item
    // the context menu is offered only in internal mode with an open workspace
    val menuItems = SharedWorkspaceRootEntity.all().firstOrNull()?.let { workspaceRoot ->
      if (isInternalMode())
        pluginContextMenuItems(
          pluginScope = pluginScope,
          installed = pluginItem.installed,
          trustedPlugins = pluginItem.managementContext.trustedPlugins,
          requiredByWorkspace = pluginItem.requiredByWorkspace,
          workspaceRoot = workspaceRoot,
          pluginName = pluginItem.pluginInfo.pluginName,
          presentableName = pluginItem.pluginInfo.name,
          frontendOnly = pluginItem.pluginInfo.frontendOnly
        )
      else null
    }

    // The same cell view is drawn in both branches, so the menu only adds behavior around the
    // cell.
    val cellView = ItemCellView(opts, reviewsRequestMutableFlow, item)
    // Both a null list and an empty list skip the menu wrapper.
    if (!menuItems.isNullOrEmpty()) {
      row.withMenu(MenuItemsProvider(menuItems)) {
        MenuCellAdapter(cellView).invoke(this)
      }
    } else cellView.invoke(row)
  }
}
