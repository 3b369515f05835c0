/*
 * Suspends 150 ms, then returns the given results unchanged; cancellation during the delay throws
 * instead.
 */
package fleet.settings.plugin

import kotlinx.coroutines.delay
import noria.ui.components.list.ListItem
import noria.ui.core.OffshoreContext

internal suspend fun OffshoreContext.pluginResultsAfterDelay(
  lastQueryResults: List<ListItem<PluginListItem>>,
): List<ListItem<PluginListItem>> {
  delay(150)
  return lastQueryResults
}
