package fleet.settings.plugin

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.bundles.PluginVersion
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.components.MenuItem
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.getWindowEntity
import fleet.kernel.saga
import fleet.kernel.plugins.PluginScope

import kotlinx.coroutines.flow.MutableSharedFlow

import noria.NoriaContext
import noria.ui.components.list.defaultListCellModifier
import noria.ui.components.list.ListItemOpts

/**
 * Runs on every recomposition, so the same name may be emitted again while the row stays selected
 * or under the cursor; tryEmit never suspends and drops the request when the flow has no room.
 */
@Composable
fun NoriaContext.pluginItemCell(
  opts: ListItemOpts,
  reviewsRequestMutableFlow: MutableSharedFlow<PluginName>,
  pluginInfo: BasicPluginInfo,
  editControls: Boolean = true,
  remove: Boolean = false,
  suggestedUpdateVersion: PluginVersion? = null,
  installedVersion: PluginVersion? = null,
  showInstalledScopeInfo: Boolean = true,
  installed: PluginInstalledState,
  managementContext: PluginManagementContext?,
  requiredByWorkspace: RequiredState,
  frontendOnly: Boolean,
) {
  // Request reviews for the plugin the user is currently pointing at
  if (opts.isSelected || opts.isCursor) reviewsRequestMutableFlow.tryEmit(pluginInfo.pluginName)
  val pluginScope = LocalPluginScope.current
  val colors = itemCellColors(opts)
  // Rows have a fixed 50dp height, and the content gets at least the row's minimum size.
  Row(defaultListCellModifier(colors).height(50.dp), propagateMinConstraints = true, content = {
    pluginItemCellContent(
      pluginInfo = pluginInfo,
      remove = remove,
      installed = installed,
      opts = opts,
      installedVersion = installedVersion,
      suggestedUpdateVersion = suggestedUpdateVersion,
      showInstalledScopeInfo = showInstalledScopeInfo,
      frontendOnly = frontendOnly,
      requiredByWorkspace = requiredByWorkspace,
      editControls = editControls,
      managementContext = managementContext,
      pluginScope = pluginScope
    )
  })
}

internal fun pluginContextMenuItems(
  pluginScope: PluginScope,
  installed: PluginInstalledState,
  trustedPlugins: PluginSet,
  requiredByWorkspace: RequiredState,
  workspaceRoot: SharedWorkspaceRootEntity?,
  pluginName: PluginName,
  presentableName: String,
  frontendOnly: Boolean,
): List<MenuItem.Action> = buildList {
  val workspaceRootAddress = workspaceRoot?.dirAddress

  // Offered only when the plugin is not yet required by the workspace; a global install gets
  // marked as required instead of added.
  if (requiredByWorkspace == RequiredState.NOT_REQUESTED && !frontendOnly) {
    this += MenuItem.Action(
      title = when (installed) {
        PluginInstalledState.GLOBAL_AND_WORKSPACE,
        PluginInstalledState.GLOBAL,
          -> "Mark as Required for Workspace"
        else -> "Add to Workspace"
      },
      enabled = workspaceRootAddress != null,
      action = {
        workspaceRootAddress?.let {
          // The item is disabled without a workspace root; the let re-checks so a stray call does
          // nothing.
          pluginScope.saga {
            addPluginToWorkspace(
              pluginName,
              workspaceRootAddress,
              installed,
              trustedPlugins
            )
          }
        }
      }
    )
  }
  // Only a workspace-only install can be promoted to global; the workspace address may be null
  // here.
  if (installed == PluginInstalledState.WORKSPACE) {
    this += MenuItem.Action(
      title = "Add Globally",
      action = {
        pluginScope.saga {
          addPluginGlobally(
            workspaceRootAddress,
            pluginName,
            installed,
            trustedPlugins,
            frontendOnly,
          )
        }
      }
    )
  }
  if (requiredByWorkspace == RequiredState.EXPLICITLY && !frontendOnly) {
    this += MenuItem.Action(
      title = when (installed) {
        PluginInstalledState.GLOBAL_AND_WORKSPACE,
        PluginInstalledState.GLOBAL,
          -> "Remove from Required for Workspace"
        else -> "Remove from Workspace"
      },
      enabled = workspaceRoot != null,
      action = {
        val window = it.getWindowEntity()
        workspaceRootAddress?.let {
          // The window is read before the let because the let's own it shadows the action's
          // argument.
          pluginScope.saga {
            removeWorkspacePluginAction(
              workspaceDirectory = workspaceRootAddress,
              pluginName = pluginName,
              pluginFullName = presentableName,
              installingScope = installed,
              trustedPlugins = trustedPlugins,
              window = window
            )
          }
        }
      }
    )
  }
  // For GLOBAL_AND_WORKSPACE this item appears next to the workspace removal item, so both scopes
  // stay removable.
  if (installed in setOf(PluginInstalledState.GLOBAL, PluginInstalledState.GLOBAL_AND_WORKSPACE)) {
    this += MenuItem.Action(
      title = "Remove",
      action = {
        val window = it.getWindowEntity()
        pluginScope.saga {
          removePluginAction(
            pluginName = pluginName,
            pluginFullName = presentableName,
            installingScope = installed,
            trustedPlugins = trustedPlugins,
            frontendOnly = frontendOnly,
            window = window
          )
        }
      }
    )
  }
}
