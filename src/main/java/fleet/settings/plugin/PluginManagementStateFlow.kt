/*
 * Adapts a flow of builders into a flow of built states; each collect call collects upstream
 * again.
 */
package fleet.settings.plugin

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PluginManagementStateFlow(private val upstream: Flow<PluginManagementState.Builder>) : Flow<PluginManagementState?> {
  override suspend fun collect(collector: FlowCollector<PluginManagementState?>) = upstream.collect(PluginManagementStateCollector(collector))
}
