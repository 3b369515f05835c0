// Stand-in for the host IDE's kernel: transactions over the store, shared changes and sagas.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.impl.Store
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The shared part of the database; in this stand-in it is the same store. */
class SharedChangeScope : ChangeScope()

suspend fun <T> change(f: ChangeScope.() -> T): T = Store.write { ChangeScope().f() }

fun <T> ChangeScope.shared(f: SharedChangeScope.() -> T): T = SharedChangeScope().f()

/** Deleting the receiver deletes [dependent] too. */
fun Entity.cascadeDelete(dependent: Entity) = Store.cascadeDelete(this, dependent)

/** Runs [body] only while all [entities] still exist. */
suspend fun withEntities(vararg entities: Entity, body: suspend () -> Unit) {
  if (entities.all { it.exists() }) body()
}

fun PluginScope.saga(body: suspend () -> Unit): Job = launch { body() }
