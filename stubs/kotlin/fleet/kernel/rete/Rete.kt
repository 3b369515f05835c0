// Stand-in for the host IDE's reactive queries: a query is evaluated again after every change of
// the store, and its flow emits each value that the previous evaluation did not hold.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.impl.Store
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

class Query<T>(val produce: () -> List<T>)

class Match<T>(val value: T)

fun <T> query(f: () -> T): Query<T> = Query { listOf(f()) }

fun <T : Any> each(kClass: KClass<T>): Query<T> = Query { byEntityType(kClass) }

fun <T, R> Query<T>.map(f: (T) -> R): Query<R> = Query { produce().map(f) }

fun <T> Query<T>.filter(predicate: (T) -> Boolean): Query<T> = Query { produce().filter(predicate) }

fun <T> Query<T>.matchesFlow(): Flow<Match<T>> = flow {
  var last = emptyList<T>()
  Store.revision.collect {
    val now = Store.read(produce)
    now.filter { it !in last }.forEach { emit(Match(it)) }
    last = now
  }
}

/** Launches [body] for each new match, for as long as the caller runs. */
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(T) -> Unit) = coroutineScope {
  matchesFlow().collect { match -> launch { body(match.value) } }
}
