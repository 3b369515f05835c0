/*
 * Declares a rhizomedb legacy entity holding a plugin update's display name and description.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity

interface PluginUpdateInfo :LegacyEntity {
  @CascadeDeleteBy
  var pluginUpdate: PluginUpdate
  var presentableName: String
  var description: String
}
