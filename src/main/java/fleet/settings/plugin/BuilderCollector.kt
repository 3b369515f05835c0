package fleet.settings.plugin

import kotlinx.coroutines.flow.FlowCollector

// Turns each query string into a fresh state builder carrying that query.
class BuilderCollector(private val downstream: FlowCollector<PluginManagementState.Builder>) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    // A new builder per query, so no state carries over between emissions.
    downstream.emit(PluginManagementState.Builder().query(value))
  }
}
