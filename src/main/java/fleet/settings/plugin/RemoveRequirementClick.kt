/*
 * Click handler that launches a saga in the plugin scope, and that saga removes the captured
 * plugin's requirement from the workspace through removePluginRequirementSaga.
 */
package fleet.settings.plugin

import fleet.api.FileAddress
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class RemoveRequirementClick(
  private val pluginScope: PluginScope,
  private val fileAddress: FileAddress,
  private val pluginName: PluginName,
  private val presentableName: String,
  private val installed: PluginInstalledState,
  private val trustedPlugins: PluginSet,
  private val window: WindowEntity,
) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    // Unlike the global removal handler, this one takes a file address that cannot be null, and it
    // carries no frontendOnly flag.
    pluginScope.saga {
      removePluginRequirementSaga(fileAddress, pluginName, presentableName, installed, trustedPlugins, window)
    }
  }
}
