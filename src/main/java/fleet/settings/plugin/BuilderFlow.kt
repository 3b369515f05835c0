/*
 * Wraps a flow of query strings so that each collector receives a fresh builder for every query.
 */
package fleet.settings.plugin

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BuilderFlow(private val upstream: Flow<String>) : Flow<PluginManagementState.Builder> {
  override suspend fun collect(collector: FlowCollector<PluginManagementState.Builder>) = upstream.collect(BuilderCollector(collector))
}
