// Stand-in for the host IDE's plugin contract: a plug-in's load registers contributions (view
// types, workers) in a ContributionScope; the applied config and its loaded plugins are entities.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.impl.PlainEntity
import fleet.bundles.PluginDescriptor
import fleet.bundles.ResolvedPluginsConfig
import kotlinx.coroutines.CoroutineScope

interface Plugin<T> {
  val key: Key<T>

  fun ContributionScope.load(pluginScope: PluginScope)

  interface Key<T>
}

class ContributionScope {
  val contributions = mutableListOf<Any>()
}

class Worker(val name: String?, val body: suspend CoroutineScope.() -> Unit)

fun ContributionScope.worker(name: String? = null, body: suspend CoroutineScope.() -> Unit) {
  contributions += Worker(name, body)
}

class AppliedPluginsConfig : PlainEntity() {
  lateinit var pluginsConfig: ResolvedPluginsConfig
}

class LoadedPluginEntity : PlainEntity() {
  lateinit var plugin: PluginDescriptor
}
