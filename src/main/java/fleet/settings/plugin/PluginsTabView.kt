/*
 * Renders the plugins settings tab and carries out plugin approval and removal. signApproval
 * records a new approval entity inside a database change, either for the workspace or for the
 * frontend. The two removal functions read the applied plugins config and find every plugin that
 * depends on the target, directly or through others. They then either call removeAction at once or
 * show an alert dialog first. toListItem turns each kind of list entry into a ListItem with
 * matching content.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.bundles.PluginCommand
import fleet.bundles.PluginDescriptor
import fleet.bundles.PluginName
import fleet.frontend.FrontendPlugins
import fleet.frontend.FrontendResolvedConfigApprovalEntity
import fleet.frontend.PluginsConfigApproval
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.showAlertDialog
import fleet.kernel.change
import fleet.kernel.plugins.AppliedPluginsConfig
import fleet.kernel.shared
import kotlinx.coroutines.flow.MutableSharedFlow
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.components.defaultTextInputStyle
import noria.ui.components.list.ListItem
import noria.ui.components.textInput
import noria.ui.components.textInputModel
import noria.ui.core.AlertDialogAction
import noria.ui.core.AlertDialogActionType
import noria.ui.core.boundary

@Composable
fun NoriaContext.pluginsTabView(pluginsTab: PluginsTab) {
  boundary {
    // The content built for the tab is invoked with this context as receiver, inside a boundary.
    PluginsTabContent(pluginsTab)(this)
  }
}

@Composable
fun NoriaContext.SearchField(
  textInputState: StateCell<TextInputData>,
  modifier: Modifier = Modifier,
) {
  // Each edit writes back into the same state cell through searchFieldUpdate, so the cell is the
  // single source of the field's text.
  val textInputModel = textInputModel(
    state = textInputState,
    onChange = { textInputState.update { it.searchFieldUpdate() } },
  )

  textInput(
    model = textInputModel,
    icon = IconKeys.search,
    modifier = modifier.fillMaxWidth(),
    placeholder = "Search plugins",
    style = defaultTextInputStyle(),
  )
}

suspend fun signApproval(newSettings: List<PluginCommand>, frontendOnly: Boolean) {
  change {
    // The workspace path adds a PluginsConfigApproval entity, while the frontend path replaces the
    // frontend approval entity.
    if (!frontendOnly) {
      val workspaceApproval = shared(WorkspaceApprovalFactory(newSettings))
      new(PluginsConfigApproval::class) { SignApprovalWorkspaceInit(workspaceApproval)(this) }
      workspaceApproval
    }
    else {
      // Any existing frontend approval is deleted before the new one is created, so at most one
      // instance exists for singletonOrNull to find.
      singletonOrNull(FrontendResolvedConfigApprovalEntity::class)?.let { delete(it) }
      new(FrontendResolvedConfigApprovalEntity::class) { SignApprovalFrontendInit(newSettings)(this) }
    }
  }
  if (FrontendPlugins.log.isInfoEnabled) {
    FrontendPlugins.log.info("PluginsTab: Approval was singed for both workspace and frontend")
  }
}

suspend fun removeThePluginMaybeWithAllDependentOnes(
  name: PluginName,
  presentableName: String,
  window: WindowEntity,
  removeAction: suspend (List<PluginName>) -> Unit,
) {
  val appliedPluginsConfig = byEntityType(AppliedPluginsConfig::class)
  // Only the first AppliedPluginsConfig entity is read; at least one is assumed to exist.
  val pluginsConfig = appliedPluginsConfig.first().pluginsConfig
  val bundlesToLoad = pluginsConfig.bundlesToLoad
  val dependantPlugins =
    bundlesToLoad.allTransitivelyDependentPlugins(name).sortedBy(PluginDescriptor::readableName)
  // Dependents whose names are in ALL_MICRO_PLUGINS are not shown to the user. If they are the
  // only dependents, removal proceeds without a dialog.
  val dependantPluginsManual =
    dependantPlugins.filterNot { it.name.name in ALL_MICRO_PLUGINS }
  if (dependantPluginsManual.isEmpty()) {
    // The target name comes last, after all its dependents.
    removeAction(dependantPlugins.map { it.name } + name)
  }
  else {
    val message =
      "Remove plugins dependent on $presentableName plugin:\n" +
      dependantPluginsManual.joinToString("\n", transform = DependentPluginTransform)
    val res =
      showAlertDialog(
        title = "Remove Dependent Plugins",
        message = message,
        window = window,
        AlertDialogAction.Cancel(),
        AlertDialogAction.Confirm("Remove"),
      )
    // Removal happens only on Confirm; choosing Cancel leaves every plugin installed.
    if (res.type == AlertDialogActionType.Confirm) {
      removeAction(dependantPlugins.map { it.name } + name)
    }
  }
}

suspend fun removeThePluginIfNoDependentOnes(
  name: PluginName,
  presentableName: String,
  window: WindowEntity,
  removeAction: suspend (List<PluginName>) -> Unit,
) {
  val appliedPluginsConfig = byEntityType(AppliedPluginsConfig::class)
  val pluginsConfig = appliedPluginsConfig.first().pluginsConfig
  val bundlesToLoad = pluginsConfig.bundlesToLoad
  val dependantPlugins =
    bundlesToLoad.allTransitivelyDependentPlugins(name).sortedBy(PluginDescriptor::readableName)
  // Unlike removeThePluginMaybeWithAllDependentOnes, any dependent at all blocks removal here,
  // micro plugins included.
  if (dependantPlugins.isEmpty()) {
    removeAction(listOf(name))
  }
  else {
    val message =
      "Cannot remove the ${presentableName} plugin because it is required by other plugins. " +
      "Consider removing the following plugins:" +
      "\n${dependantPlugins.joinToString("\n", transform = NoDependentPluginTransform)}" +
      "\n\n Note: " + "the 'Remove All' option is not currently supported."
    // The dialog offers only Cancel, so this branch never removes anything and its result is
    // ignored.
    showAlertDialog(
      title = "Remove Dependent Plugins",
      message = message,
      window = window,
      AlertDialogAction.Cancel(),
    )
  }
}

/**
 * Inverts the dependency lists into a map from each dependency name to the plugins that declare
 * it. For example, if A depends on B and C depends on A, this gives {B: [A], A: [C]}.
 */
private fun Set<PluginDescriptor>.allTransitivelyDependentPlugins(target: PluginName): Set<PluginDescriptor> =
  flatMap { bundle -> bundle.deps.map { (dep, _) -> dep to bundle } }.groupBy({ it.first }, { it.second })
    .allTransitivelyDependentPlugins(target)

// Expands the set of dependent plugins until it no longer changes.
private fun Map<PluginName, List<PluginDescriptor>>.allTransitivelyDependentPlugins(
  target: PluginName,
  partialAnswer: Set<PluginDescriptor> = emptySet(),
): Set<PluginDescriptor> {
  // An empty partialAnswer marks the first round, which takes the direct dependents. With the map
  // above and target B, the rounds give {A}, then {C, A}, then {C, A} again, which ends the
  // search.
  val dependantPlugins = if (partialAnswer.isEmpty()) {
    get(target) ?: emptyList()
  }
  else {
    // Each known plugin keeps itself and adds its not-yet-known dependents, so the set only grows.
    // The recursion ends once a round adds nothing new.
    partialAnswer.flatMap {
      (get(it.name)?.filter { plugin -> plugin !in partialAnswer } ?: emptyList()) + it
    }
  }.toSet()
  return if (dependantPlugins == partialAnswer) dependantPlugins else allTransitivelyDependentPlugins(
    target, dependantPlugins)
}

fun PluginListItem.toListItem(reviewsRequestMutableFlow: MutableSharedFlow<PluginName>): ListItem<PluginListItem> = when (this) {
  is PluginListItem.Category -> {
    ListItem(
      key = this,
      data = this,
      keyType = this::class,
      false,
      content = CategoryListItemContent(this)
    )
  }
  is PluginListItem.Item -> {
    ListItem(
      key = pluginInfo.pluginName,
      data = this,
      keyType = this::class,
      content = ItemListItemContent(reviewsRequestMutableFlow, this)
    )
  }
  is PluginListItem.NewConfigurationItem -> {
    ListItem(
      key = pluginInfo.pluginName,
      data = this,
      keyType = this::class,
      content = NewConfigurationItemContent(reviewsRequestMutableFlow, this)
    )
  }
  is PluginListItem.Gap -> ListItem(Any(), this, this::class, false, content = ToListItemSpacer20)
  is PluginListItem.HalfGap -> ListItem(Any(), this, this::class, false, content = ToListItemSpacer10)
}
