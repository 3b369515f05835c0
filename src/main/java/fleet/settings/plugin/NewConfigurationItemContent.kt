/*
 * Renders a cell for a plugin entry in a new configuration, passing pluginItemCell fixed flags in
 * place of any management state.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import kotlinx.coroutines.flow.MutableSharedFlow
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

class NewConfigurationItemContent(
  private val reviewsRequestMutableFlow: MutableSharedFlow<PluginName>,
  private val item: PluginListItem
) : (NoriaContext, ListItemOpts) -> Unit {
  override fun invoke(row: NoriaContext, opts: ListItemOpts) {
    // Any item other than NewConfigurationItem makes this cast throw.
    val configurationItem = item as PluginListItem.NewConfigurationItem
    // New configuration entries get no edit controls, may show an update button, and carry no
    // management context or workspace requirement.
    row.pluginItemCell(
      opts = opts,
      reviewsRequestMutableFlow = reviewsRequestMutableFlow,
      pluginInfo = configurationItem.pluginInfo,
      showInstalledScopeInfo = false,
      remove = configurationItem.remove,
      suggestedUpdateVersion = configurationItem.availableUpdateVersion,
      installedVersion = configurationItem.installedVersion,
      editControls = false,
      installed = when (configurationItem.remove) {
        // The remove flag sets the shown state: true gives GLOBAL, and false gives
        // GLOBAL_AND_WORKSPACE.
        true -> PluginInstalledState.GLOBAL
        false -> PluginInstalledState.GLOBAL_AND_WORKSPACE
      },
      managementContext = null,
      requiredByWorkspace = RequiredState.NOT_REQUESTED,
      frontendOnly = configurationItem.pluginInfo.frontendOnly
    )
  }
}
