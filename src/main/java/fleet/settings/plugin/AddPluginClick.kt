/*
 * Click handler that, when invoked, launches a saga in the captured plugin scope, and that saga
 * adds the captured plugin to the workspace through addPluginSaga.
 */
package fleet.settings.plugin

import fleet.api.FileAddress
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class AddPluginClick(
  private val pluginScope: PluginScope,
  private val pluginName: PluginName,
  private val fileAddress: FileAddress,
  private val installed: PluginInstalledState,
  private val pluginSet: PluginSet,
) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    // The handler scope is never read; every input comes from the values captured when the handler
    // is constructed.
    pluginScope.saga {
      addPluginSaga(pluginName, fileAddress, installed, pluginSet)
    }
  }
}
