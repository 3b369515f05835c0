/*
 * Unwraps each matched resolved plugins config before handing it on.
 */
package fleet.settings.plugin

import fleet.bundles.ResolvedPluginsConfig
import fleet.kernel.rete.Match
import kotlinx.coroutines.flow.FlowCollector

// Forwards the value of each match downstream.
class ResolvedPluginsConfigCollector(private val downstream: FlowCollector<ResolvedPluginsConfig>) : FlowCollector<Match<ResolvedPluginsConfig>> {
  override suspend fun emit(value: Match<ResolvedPluginsConfig>) {
    // Downstream receives only the config, and this emit suspends until downstream has accepted
    // it.
    downstream.emit(value.value)
  }
}
