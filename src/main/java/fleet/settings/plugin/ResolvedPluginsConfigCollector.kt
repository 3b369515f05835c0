package fleet.settings.plugin

// Forwards the value of each match downstream.
class ResolvedPluginsConfigCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<fleet.bundles.ResolvedPluginsConfig>) : kotlinx.coroutines.flow.FlowCollector<fleet.kernel.rete.Match<fleet.bundles.ResolvedPluginsConfig>> {
  override suspend fun emit(value: fleet.kernel.rete.Match<fleet.bundles.ResolvedPluginsConfig>): Unit {
    // Suspends until downstream accepts the value, so downstream speed sets the pace upstream.
    downstream.emit(value.value)
  }
}
