/*
 * Renders the plugins settings tab as a searchable list beside a detail pane. The search text
 * lives in durable state keyed to pluginsTab and is copied on every render into a remembered
 * StateFlow. A coroutine, launched once, reads that flow together with the installed-versions
 * state and the current plugin scope. pluginsTab.listItems goes through a producer cell into a
 * list model. MainDetail shows that model with a search header and a detail pane that reads the
 * same installed-versions state.
 */
package fleet.settings.plugin

import androidx.compose.ui.unit.dp
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.launchOnce
import fleet.compose.theme.produceCell
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.ui.db.durableState
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import noria.NoriaContext
import noria.impl.Runtime
import noria.remember
import noria.state
import noria.ui.components.MainDetail
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.listModel
import noria.ui.components.split.SplitPart
import noria.ui.components.split.StretchPolicy
import noria.ui.components.split.defaultSplitViewOptions

internal class PluginsTabContent(private val pluginsTab: PluginsTab) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        // Each stateful call below sits inside its own enterScope/exitScope pair, and every enter
        // must be matched by an exit before the next scope opens.
        Runtime.enterScope(context, 98)
        val searchInputState = context.durableState(
                pluginsTab,
                "searchInputModel",
                TextInputInitialState,
        )
        Runtime.exitScope(context)
        Runtime.enterScope(context, 99)
        val queryMutableFlow = context.remember { MutableStateFlow("") }
        Runtime.exitScope(context)
        Runtime.enterScope(context, 100)
        val queryFlow = context.remember { queryMutableFlow.asStateFlow() }
        Runtime.exitScope(context)
        val query = context.read(searchInputState).content
        // Copying the text on every render keeps the flow current, and StateFlow drops equal
        // values, so its collectors only see changes.
        queryMutableFlow.value = query
        Runtime.enterScope(context, 101)
        val installedVersionsState = context.state(PluginVersionsInitialState)
        Runtime.exitScope(context)
        val pluginScope: PluginScope = context.getCurrent(LocalPluginScope)
        Runtime.enterScope(context, 102)
        // Because this starts only once, the coroutine gets the flow rather than the current query
        // string, so that later edits still reach it.
        context.launchOnce(PluginsTabCoroutine(
                pluginsTab,
                queryFlow,
                installedVersionsState,
                pluginScope,
        )
        )
        Runtime.exitScope(context)
        val listItems = pluginsTab.listItems
        Runtime.enterScope(context, 103)
        // The cell's key array holds listItems, so PluginResultsProducer runs again whenever
        // pluginsTab hands out a different list.
        val resultsCell = context.produceCell(arrayOf<Any?>(listItems), listItems,
                producer = PluginResultsProducer(listItems),
        )
        Runtime.exitScope(context)
        val items = context.read(resultsCell)
        Runtime.enterScope(context, 104)
        val model = context.listModel(
                items,
                options = ListViewOptions(alwaysShowScroller = true, keyboardNavigation = true, padding = 2.dp),
        )
        Runtime.exitScope(context)
        // The first part keeps its size when the split is stretched, and snapping is turned off.
        val policy = StretchPolicy.PartPreserve(SplitPart.FIRST, 320.dp, 240.dp, StretchPolicy.Snap.Disabled)
        // This outer scope stays open around the default-options lookup and the MainDetail call,
        // and it closes at the method's end.
        Runtime.enterScope(context, 109)
        Runtime.enterScope(context, 105)
        val defaultOptions = context.defaultSplitViewOptions()
        Runtime.exitScope(context)
        val options = defaultOptions.copy(borderColor = context.theme[ThemeKeys.border])
        context.MainDetail(
                model,
                stretchPolicy = policy,
                options = options,
                header = Runtime.closure(arrayOf<Any?>(searchInputState), MainDetailContent(searchInputState)),
                detail = Runtime.closure(arrayOf<Any?>(installedVersionsState), PluginDetailsItem(installedVersionsState)),
        )
        Runtime.exitScope(context)
    }
}
