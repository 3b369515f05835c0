// Stand-in for the host IDE's catching: runs the block in its own coroutine scope, like
// runCatching, but lets cancellation through.
package fleet.util.async

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.cancellation.CancellationException

suspend fun <T> catching(f: suspend CoroutineScope.() -> T): Result<T> =
  runCatching { coroutineScope(f) }.onFailure { if (it is CancellationException) throw it }
