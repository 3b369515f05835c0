/*
 * Renders one row of a plugin list: an icon with a one-line summary on the left and, when editing
 * is allowed, action controls on the right. pluginItemCell fixes the row's height and colours and
 * hands everything to pluginItemCellContent. That function lays out the summary from
 * pluginItemInfo and then picks the right-hand controls. While any management action for the
 * plugin is in progress, the controls are replaced by a spinner. Otherwise it shows an optional
 * Add button and a popup menu built by pluginContextMenuItems, whose entries each launch a saga in
 * the given plugin scope.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl

import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.bundles.PluginVersion
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.SmallButton
import fleet.compose.theme.components.Spinner
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.defaultIconSize
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.components.menu
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.ThemeKind
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.getWindowEntity
import fleet.frontend.icons.IconKeys
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.settings.plugin.marketplace.PluginIconTheme

import kotlinx.coroutines.flow.MutableSharedFlow

import noria.NoriaContext
import noria.ui.components.PopupDirection
import noria.ui.components.PopupPlace
import noria.ui.components.PopupPosition
import noria.ui.components.iconPopupButton
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.defaultListCellModifier

/**
 * Right-hand controls appear only when editControls is true and managementContext is non-null;
 * otherwise the row shows only the summary.
 */
fun NoriaContext.pluginItemCellContent(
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
    // Weight 1f lets the summary take all width the controls leave over, so the controls stay
    // pinned to the right edge.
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
    // Only the first shared workspace root is used; with none, both it and fileAddress are null
    // and workspace-dependent menu entries come out disabled.
    val workspaceRoot = SharedWorkspaceRootEntity.all().firstOrNull()
    val fileAddress = workspaceRoot?.dirAddress
    // Finds PluginsManagementActionProgress entities whose name equals this plugin's name; any
    // match means an action is still running.
    val progresses = lookupImpl(
      DbContext.threadBound.impl,
      PluginsManagementActionProgress::name,
      pluginInfo.pluginName,
      PluginsManagementActionProgress::class
    )
    if (editControls && managementContext != null) {
      Row(
        modifier = Modifier
          .fillMaxHeight()
          .padding(top = 8.dp, end = 8.dp),
      ) {
        if (progresses.isNotEmpty()) {
          Spinner()
        }
        else {
          // The Add button is offered only for plugins that are not installed anywhere, i.e.
          // UNINSTALLED or FROM_MARKETPLACE.
          if (installed in setOf(PluginInstalledState.UNINSTALLED, PluginInstalledState.FROM_MARKETPLACE)) {
            SmallButton(text = "Add", onClick = PrimaryButtonClick(pluginScope, fileAddress, pluginInfo.pluginName, installed, managementContext.trustedPlugins, frontendOnly))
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
          // The list can be empty, e.g. UNINSTALLED with IMPLICITLY required offers no entry, and
          // then no menu button is drawn.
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

/**
 * Defaults describe a normal editable row: controls shown, not marked for removal, no version
 * info, scope shown.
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
  // The fixed 50dp height with propagateMinConstraints makes the inner Row fill the whole cell,
  // which the controls' fillMaxHeight relies on.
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

/**
 * Builds at most four entries from the install state and requirement. Example: GLOBAL,
 * NOT_REQUESTED, not frontend-only gives "Mark as Required for Workspace" and "Remove". WORKSPACE
 * with EXPLICITLY gives "Add Globally" and "Remove from Workspace". Frontend-only plugins never
 * get the two workspace-requirement entries.
 */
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
  // Read once while the list is built; the actions use this value later, when the user picks an
  // entry.
  val workspaceRootAddress = workspaceRoot?.dirAddress

  // Offered only while the workspace has not requested the plugin; the title depends on whether it
  // is already installed globally.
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
          // Nothing is launched when the address is null, which matches the entry being disabled
          // in that case.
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
  // A plugin installed only for the workspace can also be installed globally; the address is
  // passed even when null.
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
  // Only an explicit requirement can be removed here; IMPLICITLY gives no removal entry.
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
          // The window is read from the action's argument outside the saga block and passed in
          // with the other values.
          pluginScope.saga {
            removePluginRequirementSaga(
              address = workspaceRootAddress,
              name = pluginName,
              presentableName = presentableName,
              installed = installed,
              pluginSet = trustedPlugins,
              window = window
            )
          }
        }
      }
    )
  }
  // Global removal applies to GLOBAL and GLOBAL_AND_WORKSPACE. For the latter, both this entry and
  // the workspace entries can appear together.
  if (installed in setOf(PluginInstalledState.GLOBAL, PluginInstalledState.GLOBAL_AND_WORKSPACE)) {
    this += MenuItem.Action(
      title = "Remove",
      action = {
        val window = it.getWindowEntity()
        pluginScope.saga {
          removeGloballySaga(
            address = workspaceRootAddress,
            name = pluginName,
            presentableName = presentableName,
            state = installed,
            pluginSet = trustedPlugins,
            frontendOnly = frontendOnly,
            window = window
          )
        }
      }
    )
  }
}

/** The row's text: icon, name, vendor, versions, scope and requirement. */
private fun NoriaContext.pluginItemInfo(
  pluginInfo: BasicPluginInfo,
  remove: Boolean,
  installed: PluginInstalledState,
  opts: ListItemOpts,
  installedVersion: PluginVersion?,
  suggestedUpdateVersion: PluginVersion?,
  showInstalledScopeInfo: Boolean,
  frontendOnly: Boolean,
  requiredByWorkspace: RequiredState,
) {
  // Dark themes pick the DARCULA icon set and every other theme kind picks DEFAULT; a missing icon
  // gives a null path to bigPluginIcon.
  val iconTheme = if (getTheme()[ThemeKeys.themeKind] == ThemeKind.Dark) PluginIconTheme.DARCULA else PluginIconTheme.DEFAULT
  bigPluginIcon(findPluginIcon(pluginInfo.pluginName, iconTheme)?.path)
  Column {
    UiText(pluginInfo.name, style = TextStyleKeys.defaultBold)
    // Scope is null for plugins not installed anywhere, so it drops out of the secondary line.
    val scope = when (installed) {
      PluginInstalledState.GLOBAL_AND_WORKSPACE -> "Global and workspace"
      PluginInstalledState.GLOBAL -> "Global"
      PluginInstalledState.WORKSPACE -> "Workspace"
      PluginInstalledState.UNINSTALLED, PluginInstalledState.FROM_MARKETPLACE -> null
    }
    val requirement = when (requiredByWorkspace) {
      RequiredState.EXPLICITLY -> "Required for workspace"
      RequiredState.IMPLICITLY -> "Required implicitly"
      RequiredState.NOT_REQUESTED -> null
    }
    // listOfNotNull drops every absent part before joining, so no stray separators remain.
    // Example: vendor V, installed 1.0, update 1.1, GLOBAL with scope shown gives "V · 1.0 · → 1.1
    // · Global".
    secondaryUiText(listOfNotNull(
      pluginInfo.vendor,
      installedVersion?.toString(),
      suggestedUpdateVersion?.let { "→ $it" },
      "will be removed".takeIf { remove },
      scope.takeIf { showInstalledScopeInfo },
      requirement,
      "frontend-only".takeIf { frontendOnly },
    ).joinToString(" · "))
  }
}

/**
 * Thin wrapper that hands the built entries to menu as the popup's content.
 */
private fun NoriaContext.contextMenu(items: List<MenuItem.Action>) = menu(items)
