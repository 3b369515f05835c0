/*
 * Click handler that opens its fixed URL through the window manager and ignores the handler scope.
 */
package fleet.settings.plugin

import noria.ui.events.HandlerScope
import noria.windowManagement.extensions.openUrl
import noria.windowManagement.extensions.windowManager

internal class OpenUrlClick(private val url: String) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    windowManager().openUrl(url)
  }
}
