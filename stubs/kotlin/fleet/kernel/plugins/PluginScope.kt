// Stand-in for the host IDE's plugin scope: the coroutine scope a plug-in lives in.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PluginScope(scope: CoroutineScope) : CoroutineScope by scope {
  fun changeAsync(f: ChangeScope.() -> Unit): Job = launch { change(f) }
}
