// Stand-in for the host IDE's durable view state: kept per entity and key beyond a view's life.
package fleet.frontend.ui.db

import noria.NoriaContext
import noria.StateCell
import java.util.concurrent.ConcurrentHashMap

private val durable = ConcurrentHashMap<Pair<Any, String>, StateCell<*>>()

@Suppress("UNCHECKED_CAST", "UnusedReceiverParameter")
fun <T> NoriaContext.durableState(entity: Any, key: String, init: () -> T): StateCell<T> =
  durable.getOrPut(entity to key) { StateCell(init()) } as StateCell<T>
