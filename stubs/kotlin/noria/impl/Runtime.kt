// Stand-in for the host IDE's UI runtime calls that compiled views make: scopes and closures.
package noria.impl

import noria.NoriaContext

object Runtime {
  fun enterScope(ctx: NoriaContext, id: Int) { ctx.ui.path += id.toString() }
  fun exitScope(ctx: NoriaContext) { ctx.ui.path.removeAt(ctx.ui.path.lastIndex) }
  @Suppress("UNUSED_PARAMETER")
  fun <F> closure(keys: Array<Any?>, f: F): F = f
}
