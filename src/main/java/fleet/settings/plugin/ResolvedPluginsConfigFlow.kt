/*
 * Presents a flow of matched resolved configs as a flow of plain configs; each collect starts a
 * new upstream collection.
 */
package fleet.settings.plugin

import fleet.bundles.ResolvedPluginsConfig
import fleet.kernel.rete.Match
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ResolvedPluginsConfigFlow(private val upstream: Flow<Match<ResolvedPluginsConfig>>) : Flow<ResolvedPluginsConfig> {
  override suspend fun collect(collector: FlowCollector<ResolvedPluginsConfig>) = upstream.collect(ResolvedPluginsConfigCollector(collector))
}
