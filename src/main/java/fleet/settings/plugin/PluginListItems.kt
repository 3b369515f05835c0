package fleet.settings.plugin

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl

import fleet.bundles.PluginVersion
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.compose.theme.components.SmallButton
import fleet.compose.theme.components.Spinner
import fleet.compose.theme.components.defaultIconSize
import fleet.frontend.icons.IconKeys
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.ui.components.PopupDirection
import noria.ui.components.PopupPlace
import noria.ui.components.PopupPosition
import noria.ui.components.iconPopupButton
import noria.ui.components.list.ListItemOpts

fun NoriaContext.pluginItemCell(
  pluginInfo: BasicPluginInfo,
  remove: Boolean,
  installed: PluginInstalledState,
  opts: ListItemOpts,
  installedVersion: PluginVersion?,
  suggestedUpdateVersion: PluginVersion?,
  showInstalledScopeInfo: Boolean,
  frontendOnly: Boolean,
  requiredByWorkspace: RequiredState,
  editControls: Boolean,
  managementContext: PluginManagementContext?,
  pluginScope: PluginScope,
) {
  Row {
    // Weight 1 lets the info take all remaining width, keeping the controls pinned to the right
    // edge.
    Row(
      modifier = Modifier.weight(1f),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      pluginItemInfo(
        pluginInfo,
        remove,
        installed,
        opts,
        installedVersion,
        suggestedUpdateVersion,
        showInstalledScopeInfo,
        frontendOnly,
        requiredByWorkspace
      )
    }
    // Only the first shared workspace root is used; with none, fileAddress and workspaceRoot are
    // null and are passed on as null.
    val workspaceRoot = SharedWorkspaceRootEntity.all().firstOrNull()
    val fileAddress = workspaceRoot?.dirAddress
    // Progress entities are looked up by plugin name in the thread-bound database, so any running
    // management action for this plugin yields a non-empty list.
    val progresses = lookupImpl(
      DbContext.threadBound.impl,
      PluginsManagementActionProgress::name,
      pluginInfo.pluginName,
      PluginsManagementActionProgress::class
    )
    // Controls need both the flag and a management context; otherwise the row shows only the
    // plugin info.
    if (editControls && managementContext != null) {
      Row(
        modifier = Modifier
          .fillMaxHeight()
          .padding(top = 8.dp, end = 8.dp),
      ) {
        // While an action is in progress the spinner replaces both the Add button and the menu, so
        // no second action can be started for this plugin.
        if (progresses.isNotEmpty()) {
          Spinner()
        }
        else {
          // Add is offered only for plugins that are uninstalled or come from the marketplace.
          if (installed in setOf(PluginInstalledState.UNINSTALLED, PluginInstalledState.FROM_MARKETPLACE)) {
            SmallButton(text = "Add") {
              addPlugin(pluginScope, fileAddress, pluginInfo, installed, managementContext, frontendOnly)
            }
            Spacer(Modifier.width(8.dp))
          }
          val menuItems = pluginContextMenuItems(
            pluginScope,
            installed,
            managementContext.trustedPlugins,
            requiredByWorkspace,
            workspaceRoot,
            pluginInfo.pluginName,
            pluginInfo.name,
            frontendOnly
          )
          if (menuItems.isNotEmpty()) {
            iconPopupButton(
              IconKeys.MoreHorizontal,
              position = PopupPosition(place = PopupPlace.Right, direction = PopupDirection.TopToBottom),
            ) {
              contextMenu(menuItems)
            }
          }
          else {
            // reserve the space of the menu button so rows stay aligned
            Spacer(Modifier.width(defaultIconSize.width + 4.dp))
          }
        }
      }
    }
  }
}
