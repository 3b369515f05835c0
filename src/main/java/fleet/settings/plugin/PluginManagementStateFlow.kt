package fleet.settings.plugin

/**
 * Completes or fails when upstream does; each builder is built during its own emission.
 */
class PluginManagementStateFlow(private val upstream: kotlinx.coroutines.flow.Flow<fleet.settings.plugin.PluginManagementState.Builder>) : kotlinx.coroutines.flow.Flow<fleet.settings.plugin.PluginManagementState?> {
  override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<fleet.settings.plugin.PluginManagementState?>): Unit = upstream.collect(fleet.settings.plugin.PluginManagementStateCollector(collector))
}
