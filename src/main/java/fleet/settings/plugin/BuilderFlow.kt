package fleet.settings.plugin

/**
 * Emits one builder per upstream query string, empty strings included.
 */
class BuilderFlow(private val upstream: kotlinx.coroutines.flow.Flow<kotlin.String>) : kotlinx.coroutines.flow.Flow<fleet.settings.plugin.PluginManagementState.Builder> {
  override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<fleet.settings.plugin.PluginManagementState.Builder>): Unit = upstream.collect(fleet.settings.plugin.BuilderCollector(collector))
}
