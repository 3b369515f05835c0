package fleet.settings.plugin

// Builds each incoming builder into a state and forwards it.
class PluginManagementStateCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<fleet.settings.plugin.PluginManagementState?>) : kotlinx.coroutines.flow.FlowCollector<fleet.settings.plugin.PluginManagementState.Builder> {
  override suspend fun emit(value: fleet.settings.plugin.PluginManagementState.Builder): Unit {
    // Any exception from build propagates out of emit and ends the collection.
    downstream.emit(value.build())
  }
}
