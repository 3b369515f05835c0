package fleet.settings.plugin

import noria.ui.components.list.ListItem
import noria.ui.core.OffshoreContext

/** Produces the tab's list items shortly after they change. */
internal fun PluginResultsProducer(
  listItems: List<ListItem<PluginListItem>>,
): suspend OffshoreContext.() -> List<ListItem<PluginListItem>> = { pluginResultsAfterDelay(listItems) }
