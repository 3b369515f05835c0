/*
 * Runs a cell view function with the given context as its receiver.
 */
package fleet.settings.plugin

import noria.NoriaContext

class MenuCellAdapter(private val cellView: NoriaContext.() -> Unit) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) {
      cellView()
    }
  }
}
