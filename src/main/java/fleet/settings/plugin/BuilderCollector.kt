package fleet.settings.plugin

// Turns each query string into a fresh state builder carrying that query.
class BuilderCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<fleet.settings.plugin.PluginManagementState.Builder>) : kotlinx.coroutines.flow.FlowCollector<kotlin.String> {
  override suspend fun emit(value: kotlin.String): Unit {
    // A new builder per query, so no state carries over between emissions.
    downstream.emit(fleet.settings.plugin.PluginManagementState.Builder().query(value))
  }
}
