// Stand-in for the host IDE's action helpers: the window an action runs in.
package fleet.frontend.actions

import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.lastFocusedWindow
import noria.model.ActionContext

fun ActionContext.getWindowEntity(): WindowEntity = lastFocusedWindow()
