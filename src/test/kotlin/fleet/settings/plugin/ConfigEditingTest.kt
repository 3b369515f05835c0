/*
 * Drives a plugins tab through a `Session` and checks the effects of each action: the global and
 * project settings files, the loaded-plugin and progress entities, approval log lines and the
 * rendered tab text. Every UI action helper ends with `text()`, which waits for the tab to settle,
 * so any check that follows sees the finished result. Progress is observed by a collector started
 * before the actions, and approvals by comparing the count of matching log lines before and after.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.impl.Store
import com.jetbrains.rhizomedb.singletonOrNull
import example.Session
import fleet.bundles.PluginCommand
import fleet.bundles.PluginDescriptor
import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import fleet.bundles.ResolvedPluginsConfig
import fleet.common.plugins.WorkspacePluginsResolutionProblemEntity
import fleet.common.plugins.pluginsToInstallKey
import fleet.common.plugins.trustedPluginRepository
import fleet.common.settings.changeProject
import fleet.frontend.layout.lastFocusedWindow
import fleet.kernel.change
import fleet.kernel.plugins.AppliedPluginsConfig
import fleet.kernel.plugins.LoadedPluginEntity
import fleet.settings.plugin.PluginInstalledState.UNINSTALLED
import fleet.settings.plugin.PluginInstalledState.WORKSPACE
import fleet.settings.plugin.loading.pluginsList
import fleet.settings.plugin.marketplace.MarketplaceClient
import fleet.util.logging.KLogger
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.util.concurrent.ConcurrentHashMap
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ConfigEditingTest {
  /**
   * Counts the log lines that hold the approval message, so the difference between two reads gives
   * the number of approvals made in between.
   */
  private val signed get() = KLogger.lines.count { "Approval was singed" in it }

  /** Names of plugins under progress, read in the changing thread after each change. */
  private fun Session.progressSeen(): Set<String> = ConcurrentHashMap.newKeySet<String>().also { seen ->
    scope.launch(Dispatchers.Unconfined) { Store.revision.collect { byEntityType(PluginsManagementActionProgress::class).forEach { seen += it.name.name } } }
  }

  /**
   * Reads the text line two past the row's number, which matches when rows are numbered from 0 and
   * start right after the search-field and "list:" lines; row 5 reads line index 7.
   */
  private fun Session.line(name: String) = text().lines()[row(name) + 2]

  /**
   * The row name is turned into its list number through `row`, and the trailing `text()` waits for
   * the click's effects to settle.
   */
  private fun Session.click(label: String, row: String? = null) = ui.click(label, row?.let(::row)).also { text() }

  /**
   * Opens the row's popup, then clicks the item inside it; `click` settles the tab afterwards.
   */
  private fun Session.menu(row: String, item: String) = ui.openPopup(row(row)).also { click(item) }

  /**
   * Moving the cursor to the row makes the details pane show that row's buttons, which the click
   * then targets.
   */
  private fun Session.details(row: String, button: String) = ui.cursor(row(row)).also { click(button) }

  /**
   * Fails if any progress entity is left, meaning an action has not finished its work.
   */
  private fun Session.noProgress() = assertTrue(Store.read { byEntityType(PluginsManagementActionProgress::class) }.isEmpty())

  /**
   * Reads the store directly, so call it only after the tab has settled.
   */
  private fun loaded(name: String) = byEntityType(LoadedPluginEntity::class).any { it.plugin.name.name == name }

  /** Runs a public call as a saga does and waits until the tab settles. */
  private fun Session.call(f: suspend () -> Unit) = host.pluginScope.launch { f() }.also { text() }

  @Test
  fun `add globally from the row, the details and the menu, micro plugins first`() = Session().use { tab ->
    val progress = tab.progressSeen()
    // Baseline for the approval count, taken before any action.
    val approvals = signed
    tab.menu("Markdown  Core", "Remove")
    tab.click("Add", "Markdown  Core")
    tab.details("Terminal", "Add Globally")
    tab.menu("Dunmore SQL Charts", "Add Globally")
    // The first two lines come from the starting settings. Markdown's micro plugins are written
    // ahead of markdown itself, and the Remove followed by Add of markdown leaves no "remove
    // markdown" line.
    assertEquals("add acme.lintbox\nadd bluefin.themes\nadd markdown.preview\nadd markdown.spellcheck\nadd markdown\nadd terminal\nadd dunmore.sql.charts",
                 tab.globalSettings().trim())
    // Four actions (one remove and three adds) add three approval lines to the baseline.
    assertEquals(approvals + 3, signed)
    assertTrue(progress.containsAll(listOf("markdown", "terminal")), "$progress")
    tab.noProgress()
    assertContains(tab.line("Markdown  Core"), "1.40.0 · Global")
    assertContains(tab.line("Terminal"), "1.40.0 · Global")
    assertContains(tab.line("Dunmore SQL Charts"), "1.1.0 · Global and workspace")
    assertTrue(loaded("markdown.preview") && loaded("terminal"))
    // Terminal left the Removed group when it was added globally, so only Code Review remains
    // there.
    assertContains(tab.text(), Regex("Removed  1\n.*Code Review  Core Team  \\[Add]"))
  }

  @Test
  fun `remove a plugin others depend on asks, Cancel keeps, Remove removes all`() = Session().use { tab ->
    tab.click("Add", "Code Review")
    // Snapshot used to prove that Cancel writes nothing.
    val before = tab.globalSettings()
    tab.details("Version Control", "Remove")
    assertContains(tab.text(), "dialog: Remove Dependent Plugins\n  Remove plugins dependent on Version Control plugin:\n   • Code Review\n  [Cancel]  [Remove]")
    tab.ui.answer("Cancel")
    assertFalse("dialog:" in tab.text())
    assertEquals(before, tab.globalSettings())
    tab.menu("Version Control", "Remove")
    tab.ui.answer("Remove")
    // The Removed group grows to three, because Version Control and its dependent Code Review join
    // Terminal.
    assertContains(tab.text(), Regex("Removed  3\n.*Terminal.*\n.*Version Control.*\n.*Code Review"))
    // The dependent is removed before the plugin it needs, and Code Review's earlier add is
    // replaced by its remove.
    assertEquals("add acme.lintbox\nadd bluefin.themes\nremove terminal\nremove vcs.review\nremove vcs", tab.globalSettings().trim())
  }

  @Test
  fun `add to workspace and mark as required for workspace`() = Session().use { tab ->
    tab.details("Terminal", "Add to Workspace")
    tab.menu("Markdown  Core", "Mark as Required for Workspace")
    // The starting line comes first, then the two new lines in the order of the actions.
    assertEquals("add dunmore.sql.charts\nadd terminal\nadd markdown", tab.projectSettings().trim())
    assertContains(tab.line("Terminal"), "1.40.0 · Workspace · Required for workspace")
    assertContains(tab.line("Markdown  Core"), "Required for workspace")
    assertTrue(loaded("terminal"))
  }

  @Test
  fun `remove from workspace and from required, cannot remove what others need`() = Session().use { tab ->
    tab.click("Approve All", "New Configuration")
    tab.menu("Markdown  Core", "Mark as Required for Workspace")
    tab.details("Markdown  Core", "Remove from Required for Workspace")
    tab.details("Terminal", "Add to Workspace")
    tab.menu("Terminal", "Remove from Workspace")
    // Marking and unmarking, then adding and removing, leave only the starting line.
    assertEquals("add dunmore.sql.charts", tab.projectSettings().trim())
    assertFalse(loaded("terminal"))
    // The given commands replace the project's whole plugin list, as the settings check after
    // Cancel shows.
    tab.call { changeProject(pluginsToInstallKey, tab.host.workspaceAddress!!, listOf(PluginCommand.Add(PluginName("dunmore.sql")))) }
    // The two trailing spaces select the row where the name is followed by the author separator,
    // not the "Dunmore SQL Charts" row.
    tab.details("Dunmore SQL  ", "Remove from Workspace")
    assertContains(tab.text(), "dialog: Remove Dependent Plugins\n  Cannot remove the Dunmore SQL plugin because it is required by other plugins. Consider removing the following plugins:\n   • Dunmore SQL Charts\n")
    tab.ui.answer("Cancel")
    assertEquals("add dunmore.sql", tab.projectSettings().trim())
    // Cancel must also clear the row's progress spinner.
    assertFalse("(spinner)" in tab.text(), "the spinner stays after Cancel")
  }

  @Test
  fun `Approve All applies the new configuration and the new workspace configuration`() = Session().use { tab ->
    tab.click("Approve All", "New Configuration")
    // Approving a section removes it from the list.
    assertFalse("New Configuration" in tab.text())
    assertContains(tab.line("Dunmore SQL Charts"), "1.1.0 · Workspace")
    assertTrue(loaded("dunmore.sql"))
    tab.click("Approve All", "New Workspace Configuration")
    assertFalse("New Workspace Configuration" in tab.text())
    assertContains(tab.line("Corvid History"), "0.6.1")
    // The new workspace configuration loads Corvid History and unloads Version Control.
    assertTrue(loaded("corvid.history") && !loaded("vcs"))
  }

  @Test
  fun `after Approve All on the new workspace configuration, adds and removes still apply`() = Session().use { tab ->
    tab.click("Approve All", "New Workspace Configuration")
    // Snapshot of the project settings after approval; workspace adds and removes that cancel each
    // other must leave it unchanged.
    val project = tab.projectSettings()
    tab.click("Add", "Emberly Markdown Preview")
    // Checked after each action, so each one is known to have finished before the next starts.
    tab.noProgress()
    tab.details("Terminal", "Add to Workspace")
    tab.noProgress()
    assertTrue(loaded("emberly.markdown") && loaded("terminal") && loaded("corvid.history"))
    tab.menu("Terminal", "Remove from Workspace")
    tab.noProgress()
    assertFalse(loaded("terminal"))
    assertEquals(project, tab.projectSettings())
  }

  @Test
  fun `workspace calls do their work through the host and return`() = Session().use { tab ->
    val address = tab.host.workspaceAddress!!
    val terminal = PluginName("terminal")
    // `call` returns the launched job, so the final check can tell whether the suspending call
    // returned.
    val add = tab.call { addPluginToWorkspace(terminal, address, UNINSTALLED, trustedPluginRepository().value) }
    assertTrue(loaded("terminal"))
    val remove = tab.call { removePluginFromWorkspace(address, terminal, "Terminal", WORKSPACE, lastFocusedWindow()) }
    assertEquals("add dunmore.sql.charts", tab.projectSettings().trim())
    assertFalse(loaded("terminal"))
    tab.noProgress()
    // Both jobs must have completed; a call still suspended after the tab settled would fail here.
    assertTrue(add.isCompleted && remove.isCompleted, "the calls did not return")
  }

  @Test
  fun `marketplace list loading`() = Session().use {
    val client = MarketplaceClient(HttpClient(CIO))
    // The "lint" query is expected to give exactly these two names, in this order.
    assertEquals(listOf("acme.lintbox", "acme.lintbox.rules"), runBlocking { client.pluginsList("lint") }.plugins.map { it.name })
  }

  @Test
  fun `dependents with a cycle are all listed, and block a requirement removal`() = Session().use { tab ->
    fun p(name: String, vararg deps: String) = PluginDescriptor(PluginName(name), PluginVersion.fromString("1"), deps.associate { PluginName(it) to PluginVersion.fromString("1") }, mapOf("readableName" to name.uppercase()))
    // Here a needs t and c, b needs a, and c needs b, so a, b and c form a cycle that depends on t
    // only through a.
    runBlocking { change { singletonOrNull(AppliedPluginsConfig::class)!!.pluginsConfig = ResolvedPluginsConfig(setOf(p("t"), p("a", "t", "c"), p("b", "a"), p("c", "b"))) } }
    val removed = CompletableDeferred<List<PluginName>>()
    // The callback records the names that were removed.
    tab.call { removeThePluginMaybeWithAllDependentOnes(PluginName("t"), "T", lastFocusedWindow()) { removed.complete(it) } }
    assertContains(tab.text(), "Remove plugins dependent on T plugin:\n   • A\n   • B\n   • C\n")
    tab.ui.answer("Remove")
    // The whole cycle is removed along with t itself.
    assertEquals(listOf("a", "b", "c", "t"), runBlocking { withTimeout(10_000) { removed.await() } }.map { it.name })
    val removedAnyway = CompletableDeferred<List<PluginName>>()
    val call = tab.call { removeThePluginIfNoDependentOnes(PluginName("t"), "T", lastFocusedWindow()) { removedAnyway.complete(it) } }
    assertContains(tab.text(), "Cannot remove the T plugin because it is required by other plugins. Consider removing the following plugins:\n   • A\n   • B\n   • C\n")
    tab.ui.answer("Cancel")
    // Waits for the call to end before checking that its callback never ran.
    runBlocking { withTimeout(10_000) { call.join() } }
    assertFalse(removedAnyway.isCompleted, "removed while others depend on it")
  }

  @Test
  fun `progress ends on a resolution problem`() = Session().use { tab ->
    tab.click("Approve All", "New Configuration")
    // Snapshot of the applied configuration, which a failed resolution must leave untouched.
    val applied = singletonOrNull(AppliedPluginsConfig::class)!!.pluginsConfig
    val progress = tab.progressSeen()
    tab.call { addPluginGlobally(null, PluginName("no.such"), UNINSTALLED, trustedPluginRepository().value, false) }
    // Progress did appear for the unknown plugin, and `noProgress` then shows that it was cleared.
    assertContains(progress, "no.such")
    tab.noProgress()
    // The failure is recorded as a resolution-problem entity naming the plugin.
    assertEquals(PluginName("no.such"), singletonOrNull(WorkspacePluginsResolutionProblemEntity::class)?.pluginName)
    assertEquals(applied, singletonOrNull(AppliedPluginsConfig::class)!!.pluginsConfig)
  }

  @Test
  fun `a non-local workspace writes the global settings with no approval or progress`() = Session(isLocal = false).use { tab ->
    val progress = tab.progressSeen()
    val approvals = signed
    tab.click("Add", "Terminal")
    tab.menu("Lint Box", "Remove")
    // The settings file is still written for a non-local workspace.
    assertEquals("add bluefin.themes\nadd terminal\nremove acme.lintbox", tab.globalSettings().trim())
    // No approval is logged for these edits.
    assertEquals(approvals, signed)
    assertTrue(progress.isEmpty())
    // The added plugin is not loaded.
    assertFalse(loaded("terminal"))
  }

  @Test
  fun `a frontend-only plugin is approved for the frontend only`() = Session().use { tab ->
    tab.menu("Classic Keymap", "Remove")
    // Removing Classic Keymap makes it the third member of the Removed group.
    assertContains(tab.text(), Regex("Removed  3\n.*Classic Keymap"))
    assertFalse(loaded("keymap.classic"))
    tab.click("Add", "Classic Keymap")
    assertContains(tab.line("Classic Keymap"), "Global · frontend-only")
    assertTrue(loaded("keymap.classic"))
    // The New Configuration count stays at 2 after re-adding the frontend-only plugin.
    assertContains(tab.text(), "New Configuration  2")
    // Removing and then adding Classic Keymap leaves only its add line, after the starting lines.
    assertEquals("add acme.lintbox\nadd bluefin.themes\nremove terminal\nadd keymap.classic", tab.globalSettings().trim())
  }
}
