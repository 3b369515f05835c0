/*
 * Logs a failure while building PluginManagementState and emits nothing to the collector.
 */
package fleet.settings.plugin

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<PluginManagementState?>.PluginsTabCollectQueryErrorHandler(e: Throwable) {
  Logger.logger.error(e) { "An exception was thrown during PluginManagementState building" }
}
