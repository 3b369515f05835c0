/*
 * A stateless singleton click handler, so every caller shares the one instance.
 */
package fleet.settings.plugin

import noria.ui.events.HandlerScope

internal object SearchByTagClick : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    TODO("search by this tag")
  }
}
