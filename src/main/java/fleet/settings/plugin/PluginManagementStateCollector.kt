package fleet.settings.plugin

import kotlinx.coroutines.flow.FlowCollector

// Builds each incoming builder into a state and forwards it.
class PluginManagementStateCollector(private val downstream: FlowCollector<PluginManagementState?>) : FlowCollector<PluginManagementState.Builder> {
  override suspend fun emit(value: PluginManagementState.Builder) {
    // Any exception from build propagates out of emit and ends the collection.
    downstream.emit(value.build())
  }
}
