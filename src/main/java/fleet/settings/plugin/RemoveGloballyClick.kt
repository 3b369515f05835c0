/*
 * Click handler that starts a saga in the plugin scope, and that saga removes the captured plugin
 * globally through removeGloballySaga.
 */
package fleet.settings.plugin

import fleet.api.FileAddress
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class RemoveGloballyClick(
  private val pluginScope: PluginScope,
  private val fileAddress: FileAddress?,
  private val pluginName: PluginName,
  private val presentableName: String,
  private val installed: PluginInstalledState,
  private val trustedPlugins: PluginSet,
  private val frontendOnly: Boolean,
  private val window: WindowEntity,
) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    // Each captured field is forwarded in one call, including the presentable name and the window.
    // The handler scope itself is not used.
    pluginScope.saga {
      removeGloballySaga(fileAddress, pluginName, presentableName, installed, trustedPlugins, frontendOnly, window)
    }
  }
}
