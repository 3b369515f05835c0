package fleet.settings.plugin

/**
 * Cold flow: each collect subscribes upstream anew and unwraps every match into its value.
 */
class ResolvedPluginsConfigFlow(private val upstream: kotlinx.coroutines.flow.Flow<fleet.kernel.rete.Match<fleet.bundles.ResolvedPluginsConfig>>) : kotlinx.coroutines.flow.Flow<fleet.bundles.ResolvedPluginsConfig> {
  override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<fleet.bundles.ResolvedPluginsConfig>): Unit = upstream.collect(fleet.settings.plugin.ResolvedPluginsConfigCollector(collector))
}
