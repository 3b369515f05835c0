// Stand-in for the host IDE's dock paths, a coroutine context element.
package fleet.dock.api

import fleet.dock.connectors.DockPathKeys
import java.nio.file.Path
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class DockPaths(private val paths: Map<DockPathKeys, Path>) : AbstractCoroutineContextElement(DockPaths) {
  companion object : CoroutineContext.Key<DockPaths>

  fun getPath(key: DockPathKeys): Path? = paths[key]
}
