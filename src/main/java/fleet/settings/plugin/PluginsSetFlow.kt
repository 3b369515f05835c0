package fleet.settings.plugin

class PluginsSetFlow(private val upstream: kotlinx.coroutines.flow.Flow<fleet.kernel.rete.Match<kotlin.collections.Set<fleet.bundles.PluginName>>>) : kotlinx.coroutines.flow.Flow<kotlin.collections.Set<fleet.bundles.PluginName>> {
  /**
   * A new collector wraps each downstream collector, so concurrent collections share no state.
   */
  override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<kotlin.collections.Set<fleet.bundles.PluginName>>): Unit = upstream.collect(fleet.settings.plugin.PluginsSetCollector(collector))
}
