/*
 * Renders a plugin's details panel as Noria content. It first looks up any pending update for the
 * plugin and that update's info in the entity database. It then picks the icon variant that
 * matches the current light or dark theme. Finally it lays out a header, optional management
 * buttons and update details in a padded column. The buttons appear only when both the installed
 * state and the management context are known.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne

import fleet.bundles.PluginVersion
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.ThemeKind
import fleet.frontend.layout.lastFocusedWindow
import fleet.settings.plugin.marketplace.PluginIconTheme

import noria.NoriaContext

/**
 * Acts as a function from NoriaContext to Unit, so an instance can be passed wherever content of
 * that shape is expected; the constructor values stay fixed for the instance.
 */
internal class PluginDetailsContent(private val basicPluginInfo: BasicPluginInfo,
                                    private val currentVersion: PluginVersion?,
                                    private val installed: PluginInstalledState?,
                                    private val managementContext: PluginManagementContext?,
                                    private val workspaceRoot: SharedWorkspaceRootEntity?,
                                    private val requiredByWorkspace: RequiredState,
                                    private val frontendOnly: Boolean,
                                    ) : (NoriaContext) -> Unit {

  override fun invoke(context: NoriaContext) {

    // Takes the first PluginUpdate whose plugin attribute equals this plugin's name; null when
    // there is none, and any further matches are ignored.
    val update = lookup(PluginUpdate::plugin, basicPluginInfo.pluginName).firstOrNull()

    // at most one update info may belong to an update; more than one is an error
    val pluginUpdateInfo = update?.lookupOne(PluginUpdateInfo::pluginUpdate)

    val themeKind = context.getTheme()[ThemeKeys.themeKind]

    // Used as an expression without an else branch, so these two branches must cover every
    // ThemeKind.
    val iconTheme = when (themeKind) {
      ThemeKind.Light -> PluginIconTheme.DEFAULT
      ThemeKind.Dark -> PluginIconTheme.DARCULA
    }

    // The icon may be null, in which case the header receives a null path.
    val icon = findPluginIcon(basicPluginInfo.pluginName, iconTheme)

    val window = lastFocusedWindow()

    context.Column(Modifier.padding(start = 20.dp)) {
      header(icon?.path, basicPluginInfo, currentVersion, update, pluginUpdateInfo)
      // Checking both private vals here smart-casts them to non-null for the buttons call.
      if (installed != null && managementContext != null) {
        Spacer(Modifier.height(12.dp))
        buttons(
          basicPluginInfo.pluginName,
          basicPluginInfo.name,
          workspaceRoot,
          installed,
          managementContext.trustedPlugins,
          requiredByWorkspace, frontendOnly,
          window
        )
      }
      Spacer(Modifier.height(16.dp))
      Row {
        // pluginUpdateInfo is null whenever no update was found.
        updateDetails(pluginUpdateInfo, basicPluginInfo)
      }
    }

  }
}
