package fleet.settings.plugin

import fleet.api.FileAddress
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.frontend.layout.WindowEntity

/**
 * Suspending pass-through; the installed state is forwarded unchanged, with the window last.
 */
internal suspend fun removePluginRequirementSaga(
  address: FileAddress,
  name: PluginName,
  presentableName: String,
  installed: PluginInstalledState,
  pluginSet: PluginSet,
  window: WindowEntity,
) {
  removePluginRequirementFromWorkspace(address, name, presentableName, installed, pluginSet, window)
}
