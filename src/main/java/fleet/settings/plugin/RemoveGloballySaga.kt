/*
 * Suspending forwarder to removePluginGlobally whose parameters line up one-to-one with the
 * callee's, so a change to the order of either signature needs the same change in the other.
 */
package fleet.settings.plugin

import fleet.api.FileAddress
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.frontend.layout.WindowEntity

/**
 * Suspending pass-through; the caller's window is forwarded last.
 */
internal suspend fun removeGloballySaga(
  address: FileAddress?,
  name: PluginName,
  presentableName: String,
  state: PluginInstalledState,
  pluginSet: PluginSet,
  frontendOnly: Boolean,
  window: WindowEntity,
) {
  // A null address is passed on as it is.
  removePluginGlobally(address, name, presentableName, state, pluginSet, frontendOnly, window)
}
