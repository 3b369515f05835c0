/*
 * Supplies a fixed list of menu actions, ignoring both the context and the action context.
 */
package fleet.settings.plugin

import fleet.compose.theme.components.MenuItem
import noria.NoriaContext
import noria.model.ActionContext

class MenuItemsProvider(private val menuItems: List<MenuItem.Action>) :
  (NoriaContext, ActionContext) -> List<MenuItem> {
  override fun invoke(context: NoriaContext, actionContext: ActionContext): List<MenuItem> {
    return menuItems
  }
}
