/*
 * Exposes a flow of matches as a flow of plugin-name sets by unwrapping each match on every
 * collection.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.kernel.rete.Match
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PluginsSetFlow(private val upstream: Flow<Match<Set<PluginName>>>) : Flow<Set<PluginName>> {
  override suspend fun collect(collector: FlowCollector<Set<PluginName>>) = upstream.collect(PluginsSetCollector(collector))
}
