// Stand-in for the host IDE's theme access and the view's coroutines (launched once, produced cells).
package fleet.compose.theme

import fleet.compose.theme.keys.ThemeKey
import fleet.compose.theme.keys.ThemeKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import noria.Disposable
import noria.NoriaContext
import noria.StateCell
import noria.remember
import noria.ui.core.OffshoreContext

class Theme(val kind: ThemeKind) {
  operator fun <T> get(key: ThemeKey<T>): T = key.of(kind)
}

fun NoriaContext.getTheme() = Theme(ui.theme)

val NoriaContext.theme @JvmName("themeOf") get() = getTheme()

/** Runs [f] in the plugin scope once for this place of the view, while the view shows it. */
fun NoriaContext.launchOnce(f: suspend CoroutineScope.() -> Unit) {
  remember { ui.scope.launch(block = f) }
}

private class Produced<T>(val cell: StateCell<T>) : Disposable {
  var keys: Array<Any?>? = null
  var job: Job? = null
  override fun dispose() { job?.cancel() }
}

/** A cell that holds what [producer] returns; the producer runs again when [keys] change. */
fun <T> NoriaContext.produceCell(keys: Array<Any?>, initial: T, producer: suspend OffshoreContext.() -> T): StateCell<T> {
  val p = remember { Produced(StateCell(initial)) }
  if (p.keys?.contentEquals(keys) != true) {
    p.keys = keys
    p.job?.cancel()
    p.job = ui.scope.launch { p.cell.value = OffshoreContext().producer() }
  }
  return p.cell
}
