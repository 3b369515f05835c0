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
import noria.remember
import noria.state
import noria.ui.components.MainDetail
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.listModel
import noria.ui.components.split.SplitPart
import noria.ui.components.split.StretchPolicy
import noria.ui.components.split.defaultSplitViewOptions

internal class PluginsTabContent(private val pluginsTab: PluginsTab) : (NoriaContext) -> Unit {
    override fun invoke(it: NoriaContext) {
        // Each enterScope id must be closed by a matching exitScope before the next sibling scope
        // opens, or later state lands in the wrong slot.
        noria.impl.Runtime.enterScope(it, 98)
        val searchInputState = it.durableState(
                pluginsTab,
                "searchInputModel",
                TextInputInitialState,
        )
        noria.impl.Runtime.exitScope(it)
        noria.impl.Runtime.enterScope(it, 99)
        // Remembered so the same flow survives re-renders; the coroutine started by launchOnce
        // keeps a read-only view of it.
        val queryMutableFlow = it.remember { MutableStateFlow("") }
        noria.impl.Runtime.exitScope(it)
        noria.impl.Runtime.enterScope(it, 100)
        val queryFlow = it.remember { queryMutableFlow.asStateFlow() }
        noria.impl.Runtime.exitScope(it)
        val query = it.read(searchInputState).content
        // Pushes the current search text on every render; MutableStateFlow ignores an equal value,
        // so unchanged text emits nothing.
        queryMutableFlow.value = query
        noria.impl.Runtime.enterScope(it, 101)
        val installedVersionsState = it.state(PluginVersionsInitialState)
        noria.impl.Runtime.exitScope(it)
        val pluginScope: PluginScope = it.getCurrent(LocalPluginScope)
        noria.impl.Runtime.enterScope(it, 102)
        it.launchOnce(PluginsTabCoroutine(
                pluginsTab,
                queryFlow,
                installedVersionsState,
                pluginScope,
        )
        )
        noria.impl.Runtime.exitScope(it)
        val results0 = pluginsTab.listItems
        noria.impl.Runtime.enterScope(it, 103)
        // The keys array holds listItems, so the cell is produced again only when that value
        // changes.
        val results1 = it.produceCell(arrayOf<Any?>(results0), results0,
                producer = PluginResultsProducer(results0),
        )
        noria.impl.Runtime.exitScope(it)
        val items = it.read(results1)
        noria.impl.Runtime.enterScope(it, 104)
        val model = it.listModel(
                items,
                options = ListViewOptions(alwaysShowScroller = true, keyboardNavigation = true, padding = 2.dp),
        )
        noria.impl.Runtime.exitScope(it)
        // The first part keeps its size while the view is resized, using 320 dp and 240 dp, with
        // snapping disabled.
        val policy = StretchPolicy.PartPreserve(SplitPart.FIRST, 320.dp, 240.dp, StretchPolicy.Snap.Disabled)
        // Scope 109 encloses scope 105 and the MainDetail call, and is closed last.
        noria.impl.Runtime.enterScope(it, 109)
        noria.impl.Runtime.enterScope(it, 105)
        val defaultOptions = it.defaultSplitViewOptions()
        noria.impl.Runtime.exitScope(it)
        val options = defaultOptions.copy(borderColor = it.theme[ThemeKeys.border])
        it.MainDetail(
                model,
                stretchPolicy = policy,
                options = options,
                header = noria.impl.Runtime.closure(arrayOf<Any?>(searchInputState), MainDetailContent(searchInputState)),
                detail = noria.impl.Runtime.closure(arrayOf<Any?>(installedVersionsState), PluginDetailsItem(installedVersionsState)),
        )
        noria.impl.Runtime.exitScope(it)
    }
}
