/*
 * Suspending pass-through to addPluginToWorkspace with the arguments in the same order, so it must
 * be called from a coroutine.
 */
package fleet.settings.plugin

import fleet.api.FileAddress
import fleet.bundles.PluginName
import fleet.bundles.PluginSet

internal suspend fun addPluginSaga(
  name: PluginName,
  address: FileAddress,
  installed: PluginInstalledState,
  pluginSet: PluginSet,
) {
  addPluginToWorkspace(name, address, installed, pluginSet)
}
