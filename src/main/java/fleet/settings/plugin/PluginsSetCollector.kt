package fleet.settings.plugin

// Forwards the value of each match downstream.
class PluginsSetCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<kotlin.collections.Set<fleet.bundles.PluginName>>) : kotlinx.coroutines.flow.FlowCollector<fleet.kernel.rete.Match<kotlin.collections.Set<fleet.bundles.PluginName>>> {
  override suspend fun emit(value: fleet.kernel.rete.Match<kotlin.collections.Set<fleet.bundles.PluginName>>): Unit {
    // Empty or repeated sets are forwarded as they come; nothing is deduplicated here.
    downstream.emit(value.value)
  }
}
