/*
 * Defines the kinds of row the plugin list holds: category headers, plugin items, pending
 * configuration changes and two spacer rows. It also defines the trusted plugin set an item
 * carries and the three levels of workspace requirement.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.RowScope
import fleet.bundles.PluginSet
import fleet.bundles.PluginVersion

sealed class PluginListItem {
  data class Category(val name: String, val size: Int, val buttonRender: ((RowScope) -> Unit)? = null) : PluginListItem()

  data class Item(
    val pluginInfo: BasicPluginInfo,
    val installed: PluginInstalledState,
    val managementContext: PluginManagementContext,
    val requiredByWorkspace: RequiredState,
    val installedVersion: PluginVersion? = null,
    val availableUpdateVersion: PluginVersion? = null,
  ) : PluginListItem()

  data class NewConfigurationItem(
    val pluginInfo: BasicPluginInfo,
    val remove: Boolean,
    val installedVersion: PluginVersion?,
    val availableUpdateVersion: PluginVersion?,
  ) : PluginListItem()

  data object Gap : PluginListItem()

  data object HalfGap : PluginListItem()
}

data class PluginManagementContext(val trustedPlugins: PluginSet)

/**
 * IMPLICITLY gets a note instead of a workspace button in the details view; the other two values
 * get a button.
 */
enum class RequiredState { EXPLICITLY, IMPLICITLY, NOT_REQUESTED }
