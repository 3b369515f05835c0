/*
 * Unwraps each matched set of plugin names for a collector that expects a plain set.
 */
package fleet.settings.plugin

import fleet.bundles.PluginName
import fleet.kernel.rete.Match
import kotlinx.coroutines.flow.FlowCollector

// Forwards the value of each match downstream.
class PluginsSetCollector(private val downstream: FlowCollector<Set<PluginName>>) : FlowCollector<Match<Set<PluginName>>> {
  override suspend fun emit(value: Match<Set<PluginName>>) {
    // The Match wrapper is dropped, so downstream receives only its set.
    downstream.emit(value.value)
  }
}
