package fleet.settings.plugin

import fleet.api.FileAddress
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.frontend.layout.WindowEntity

/**
 * Suspending pass-through; `it` is the installed state, forwarded unchanged with the window last.
 */
internal suspend fun removePluginRequirementSaga(
  address: FileAddress,
  name: PluginName,
  presentableName: String,
  it: PluginInstalledState,
  pluginSet: PluginSet,
  window: WindowEntity,
) {
  removePluginRequirementFromWorkspace(address, name, presentableName, it, pluginSet, window)
}
