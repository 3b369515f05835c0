/*
 * Builds the Compose UI for one plugin's details page and the controls used on it.
 * pluginDetailsView stacks the content from PluginDetailsContent, then an About section and a
 * What's New section, with 32dp gaps between them. buttons picks which action buttons to show from
 * three inputs: the installed state, the workspace requirement state, and whether the thread-bound
 * database holds any PluginsManagementActionProgress entity for the plugin. Its click handlers run
 * in the coroutine scope read from localPluginScope. header places the icon beside details that
 * are partly read from the database, and small shared helpers supply the spacing, width limits and
 * dimmed text.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import com.jetbrains.rhizomedb.lookup

import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.bundles.PluginVersion
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.compose.theme.components.IndeterminateProgress
import fleet.compose.theme.components.PrimaryButton
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.localPluginScope
import fleet.frontend.layout.WindowEntity

import java.nio.file.Path

import kotlinx.coroutines.launch

import noria.NoriaContext
import noria.ui.core.markTestSubtree
import noria.ui.withModifier

@Composable
fun NoriaContext.pluginDetailsView(basicPluginInfo: BasicPluginInfo, currentVersion: PluginVersion? = null, workspaceRoot: SharedWorkspaceRootEntity?, installed: PluginInstalledState?, managementContext: PluginManagementContext?, requiredByWorkspace: RequiredState, frontendOnly: Boolean) {
    markTestSubtree(basicPluginInfo.name) {
        Column {
            // Combined with UiContainerDefaultModifier placed first, the width cap sits outside
            // the padding. A section at the full 640dp therefore lays out its content in 632dp.
            val sp = SectionPadding.then(Modifier.fillMaxWidth())
            // The arguments here are in a different order than this function's parameters:
            // installed and managementContext come before workspaceRoot.
            PluginDetailsContent(basicPluginInfo, currentVersion, installed, managementContext, workspaceRoot, requiredByWorkspace, frontendOnly)(this)
            vSpace(32.dp)
            aboutUI(basicPluginInfo.description, UiContainerDefaultModifier.then(sp))
            vSpace(32.dp)
            whatsNew(basicPluginInfo.versions, UiContainerDefaultModifier.then(sp))
        }
    }
}

@Composable
internal fun NoriaContext.buttons(pluginName: PluginName, pluginPresentableName: String, workspaceRoot: SharedWorkspaceRootEntity?, installed: PluginInstalledState, trustedPlugins: PluginSet, requiredByWorkspace: RequiredState, frontendOnly: Boolean, window: WindowEntity) {
    val pluginScope = getCurrent(localPluginScope)
    val workspaceAddress = workspaceRoot?.dirAddress
    // Collects every PluginsManagementActionProgress entity whose name attribute equals
    // pluginName, read through the thread-bound DbContext.
    val progresses = lookupImpl(DbContext.threadBound.impl, PluginsManagementActionProgress::name, pluginName, PluginsManagementActionProgress::class)

    // An action on this plugin is still running: show a progress indicator instead of the buttons
    if (progresses.isNotEmpty()) {
        Box(contentAlignment = Alignment.Center) {
            withModifier(Modifier.widthIn(max = 250.dp)) {
                IndeterminateProgress(4.dp)
            }
        }
        // Returning here means no action buttons are shown while any matching progress entity
        // exists, so a second action cannot be started from this view.
        return
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Only these three states offer Add Globally. Any other value shows Remove
        // instead.
        if (installed in setOf(PluginInstalledState.WORKSPACE, PluginInstalledState.UNINSTALLED, PluginInstalledState.FROM_MARKETPLACE)) {
            PrimaryButton("Add Globally", onClick = {
                pluginScope.launch {
                    addPluginGlobally(workspaceAddress, pluginName, installed, trustedPlugins, frontendOnly)
                }
            })
        }
        else {
            PrimaryButton("Remove", onClick = RemoveGloballyClick(pluginScope, workspaceAddress, pluginName, pluginPresentableName, installed, trustedPlugins, frontendOnly, window))
        }
        // Workspace actions need a workspace address and are skipped for frontend-only plugins. In
        // that case the row holds a single button.
        if (workspaceAddress != null && !frontendOnly) {
            Spacer(Modifier.width(12.dp))
            when (requiredByWorkspace) {
                RequiredState.EXPLICITLY -> {
                    // For example, GLOBAL with EXPLICITLY gives "Remove from Required for
                    // Workspace", while WORKSPACE with EXPLICITLY gives "Remove from Workspace".
                    val actionName = when (installed) {
                        PluginInstalledState.GLOBAL, PluginInstalledState.GLOBAL_AND_WORKSPACE -> "Remove from Required for Workspace"
                        else -> "Remove from Workspace"
                    }
                    Button(actionName, onClick = RemoveRequirementClick(pluginScope, workspaceAddress, pluginName, pluginPresentableName, installed, trustedPlugins, window))
                }

                RequiredState.NOT_REQUESTED -> {
                    val actionName = when (installed) {
                        PluginInstalledState.GLOBAL, PluginInstalledState.GLOBAL_AND_WORKSPACE -> "Mark as Required for Workspace"
                        else -> "Add to Workspace"
                    }
                    // workspaceAddress is smart-cast to non-null here. Note that AddPluginClick
                    // takes it after pluginName, while RemoveRequirementClick takes it before.
                    Button(actionName, onClick = AddPluginClick(pluginScope, pluginName, workspaceAddress, installed, trustedPlugins))
                }

                // An implicit requirement offers no button, only an explanatory line of dimmed
                // text.
                RequiredState.IMPLICITLY -> {
                    secondaryUiText("Required implicitly by another plugin")
                }
            }
        }
    }
}

@Composable
internal fun NoriaContext.header(iconPath: Path?, basicPluginInfo: BasicPluginInfo, currentVersion: PluginVersion?, lastUpdate: PluginUpdate?, lastUpdateInfo: PluginUpdateInfo?) {
    Row(Modifier.padding(top = 24.dp)) {
        bigPluginIcon(iconPath)
        Spacer(Modifier.width(24.dp))
        Column {
            headerDetails(lastUpdateInfo, basicPluginInfo, lastUpdate, currentVersion)
        }
    }
}

/**
 * Four dp of horizontal inset on each side, shared by the detail sections.
 */
internal val SectionPadding: Modifier = Modifier.padding(start = 4.dp, end = 4.dp)

/**
 * Caps a section at 640dp so that text does not stretch across wide windows.
 */
internal val UiContainerDefaultModifier: Modifier = Modifier.widthIn(max = 640.dp)

@Composable
internal fun NoriaContext.vSpace(height: Dp) {
    Spacer(Modifier.height(height))
}

@Composable
internal fun NoriaContext.secondaryUiText(text: String) {
    UiText(text, color = theme[ThemeKeys.textDimmed])
}

/** The plugin's icon file for the current theme, or a note that it has none yet. */
@Composable
internal fun NoriaContext.bigPluginIcon(iconPath: Path?) {
    // Only the last path element is shown. For example, icons/logo.svg renders as "[icon:
    // logo.svg]", and a null path renders as "[icon: none]".
    UiText("[icon: ${iconPath?.fileName ?: "none"}]")
}

/** Name, version, vendor, rating, latest update, the loaded reviews and the plugin page link. */
@Composable
private fun NoriaContext.headerDetails(lastUpdateInfo: PluginUpdateInfo?, basicPluginInfo: BasicPluginInfo, lastUpdate: PluginUpdate?, currentVersion: PluginVersion?) {
    UiText(basicPluginInfo.name, style = TextStyleKeys.defaultBold)
    // Null parts are dropped before joining with " · ", and a rating of zero or less is omitted.
    // For example, version 1.2, no vendor and rating 4 give "Version 1.2 · Rating 4". If every
    // part is null, an empty line is still emitted.
    secondaryUiText(listOfNotNull(
        currentVersion?.let { "Version $it" },
        basicPluginInfo.vendor,
        basicPluginInfo.rating.takeIf { it > 0 }?.let { "Rating $it" },
    ).joinToString(" · "))
    if (lastUpdate != null) {
        // The size is printed as a raw byte count. The update's presentable name is appended only
        // when lastUpdateInfo is present.
        secondaryUiText("Latest update: ${lastUpdate.version} (${lastUpdate.size} bytes)" + (lastUpdateInfo?.let { " ${it.presentableName}" } ?: ""))
    }
    // Only the first PluginReviews entity for this plugin is used. If there is no entity, or its
    // reviews are null, no review lines appear.
    lookup(PluginReviews::id, basicPluginInfo.pluginName).firstOrNull()?.reviews?.forEach {
        secondaryUiText("Review by ${it.author}, ${it.rating}/5: ${it.comment}")
    }
    Button("Plugin Page", onClick = OpenUrlClick(basicPluginInfo.url))
}

/** What the latest update brings, and the documentation link where the plugin has one. */
@Composable
internal fun NoriaContext.updateDetails(pluginUpdateInfo: PluginUpdateInfo?, basicPluginInfo: BasicPluginInfo) {
    Column {
        if (pluginUpdateInfo != null) {
            UiText("Update: ${pluginUpdateInfo.presentableName}", style = TextStyleKeys.defaultBold)
            secondaryUiText(pluginUpdateInfo.description)
        }
        // The Documentation button appears only when the plugin has a documentation URL.
        basicPluginInfo.documentationUrl?.let { Button("Documentation", onClick = OpenUrlClick(it)) }
    }
}

@Composable
private fun NoriaContext.aboutUI(description: String?, modifier: Modifier) {
    Column(modifier) {
        UiText("About", style = TextStyleKeys.defaultBold)
        // A null description still renders the section, with "No description" as its text.
        secondaryUiText(description ?: "No description")
    }
}

@Composable
private fun NoriaContext.whatsNew(versions: List<PluginVersion>, modifier: Modifier) {
    // An empty version list hides the whole section, heading included, whereas aboutUI always
    // renders its section.
    if (versions.isEmpty()) return
    Column(modifier) {
        UiText("What's New", style = TextStyleKeys.defaultBold)
        secondaryUiText("Versions: " + versions.joinToString(", "))
    }
}
