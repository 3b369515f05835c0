/*
 * Click handler for the primary button: on click it launches, in the plugin scope, the suspend
 * lambda built by primaryButtonSaga, which calls addPluginGlobally with the captured values.
 */
package fleet.settings.plugin

import fleet.api.FileAddress
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class PrimaryButtonClick(
  private val pluginScope: PluginScope,
  private val fileAddress: FileAddress?,
  private val pluginName: PluginName,
  private val installed: PluginInstalledState,
  private val trustedPlugins: PluginSet,
  private val frontendOnly: Boolean,
) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    // The body is built at click time from this instance's fields; the nullable file address and
    // the frontendOnly flag are passed through unchanged.
    pluginScope.saga(body = primaryButtonSaga(fileAddress, pluginName, installed, trustedPlugins, frontendOnly))
  }
}

/** The saga body of the row's "Add" button: adds the plugin globally. */
internal fun primaryButtonSaga(
  fileAddress: FileAddress?,
  pluginName: PluginName,
  installed: PluginInstalledState,
  trustedPlugins: PluginSet,
  frontendOnly: Boolean,
): suspend () -> Unit = {
  addPluginGlobally(fileAddress, pluginName, installed, trustedPlugins, frontendOnly)
}
