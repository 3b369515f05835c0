/*
 * Renders a plugins tab through a `Session` and checks its text: the list grouped by category,
 * search results with marketplace matches, the details pane, reviews, update data, icons per
 * theme, and the buttons and menu items offered for each plugin state. The list and details
 * helpers cut the settled text at the "list:" and "details:" markers. Several tests stop the
 * marketplace server partway through and clear the log, to show that data already stored is reused
 * and that failures are logged. The last test renders the row buttons and menu items directly in a
 * `UiDriver`, one row per state combination.
 */
package fleet.settings.plugin

import androidx.compose.foundation.layout.Row
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.impl.Store
import com.jetbrains.rhizomedb.singletonOrNull
import example.Session
import fleet.bundles.PluginName
import fleet.bundles.PluginSet
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.plugins.pluginsToInstallKey
import fleet.common.settings.changeProject
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKind
import fleet.frontend.layout.lastFocusedWindow
import fleet.kernel.change
import fleet.settings.plugin.PluginInstalledState.*
import fleet.settings.plugin.RequiredState.*
import fleet.settings.plugin.marketplace.PluginIconTheme
import fleet.util.logging.KLogger
import kotlinx.coroutines.runBlocking
import noria.UiDriver
import kotlin.io.path.readBytes
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class PluginsTabTest {
  /** The list rows, without their numbers and icon files. */
  private fun Session.list() = text().substringAfter("list:\n").substringBefore("\ndetails:").lines()
    .joinToString("\n") { it.replace(Regex("""^\s*\d+\.\S*\s?|\[icon: [^]]*]\s+"""), "") }

  /**
   * Everything after the "details:" marker, including the pane's icon, buttons and reviews.
   */
  private fun Session.details() = text().substringAfter("details:")

  /**
   * Both the icon entity and its path must exist, or the test fails on the `!!`.
   */
  private fun icon(name: String, theme: PluginIconTheme) = Store.read { findPluginIcon(PluginName(name), theme)!!.path!! }

  @Test
  fun `the jump action opens a new tab with the search field, the list and the details`() = Session().use { tab ->
    val text = tab.text()
    // The search field starts empty and the list follows it directly.
    assertContains(text, "input \"Search plugins\": \"\"\nlist:")
    assertContains(text, "details:")
    assertTrue(byEntityType(PluginsTab::class).single().listItems.isNotEmpty())
    runBlocking { tab.host.open("Plugins…") }
    // Running the action again opens a second tab rather than reusing the first one.
    assertEquals(2, byEntityType(PluginsTab::class).size)
  }

  /**
   * With an empty query, Marketplace comes before Installed, and a blank line separates each pair
   * of groups.
   */
  @Test
  fun `the empty query lists the categories in order, separated by gaps`() = Session().use { tab ->
    assertEquals("""
      |
      |New Workspace Configuration  2  [Approve All]
      |Corvid History  Corvid Labs · → 0.6.1
      |Version Control  Core Team · 1.40.0 · will be removed
      |
      |New Configuration  2  [Approve All]
      |Dunmore SQL  Dunmore Data · → 2.4.0
      |Dunmore SQL Charts  Dunmore Data · → 1.1.0
      |
      |Marketplace  1
      |Emberly Markdown Preview  Emberly  [Add]  […]
      |
      |Installed  4
      |Lint Box  Acme Tools · 1.2.0 · Global and workspace  […]
      |Markdown  Core Team · 1.40.0 · Global and workspace  […]
      |Bluefin Themes  Bluefin Studio · Global · frontend-only  […]
      |Classic Keymap  Core Team · Global · frontend-only  […]
      |
      |Removed  2
      |Terminal  Core Team  [Add]  […]
      |Code Review  Core Team  [Add]  […]""".trimMargin(), tab.list())
  }

  @Test
  fun `typing narrows the local lists and appends the marketplace matches, a stopped marketplace leaves them and logs`() = Session().use { tab ->
    tab.ui.type("in")
    // The cut skips the pending-configuration groups, which end with the "→ 1.1.0" row. Here the
    // local groups come first and the marketplace matches follow them, unlike the empty-query
    // order.
    assertEquals("""
      |Installed  2
      |Lint Box  Acme Tools · 1.2.0 · Global and workspace  […]
      |Bluefin Themes  Bluefin Studio · Global · frontend-only  […]
      |
      |Removed  1
      |Terminal  Core Team  [Add]  […]
      |
      |Marketplace  2
      |Lint Box Extra Rules  Acme Tools  [Add]  […]
      |Fernwood Focus Timer  Fernwood · frontend-only  [Add]""".trimMargin(), tab.list().substringAfter("1.1.0\n\n"))
    // With the server stopped, the next search must still show the local matches.
    tab.server.stop()
    KLogger.lines.clear()
    tab.ui.type("term")
    // Only the local Removed match remains; no Marketplace group is shown.
    assertEquals("Removed  1\nTerminal  Core Team  [Add]  […]", tab.list().substringAfterLast("\n\n"))
    // Exactly one log line names the failed query in backticks.
    assertEquals(1, KLogger.lines.count { "`term`" in it })
  }

  @Test
  fun `the details of the row at the cursor`() = Session().use { tab ->
    tab.ui.cursor(tab.row("Lint Box"))
    val details = tab.details()
    assertContains(details, "[icon: acme.lintbox-default")
    assertContains(details, "Lint Box\n  Version 1.2.0 · Acme Tools")
    assertContains(details, "[Plugin Page]\n  [Remove]  [Mark as Required for Workspace]")
    assertContains(details, "About\n  Runs configurable lint checks on save.")
    tab.ui.click("Plugin Page")
    // The page address is the server URL, then "/plugin/", then the plugin id.
    assertEquals("${tab.server.url}/plugin/acme.lintbox", tab.ui.openedUrls.last())
  }

  @Test
  fun `reviews are loaded once and shown`() = Session().use { tab ->
    val row = tab.row("Lint Box")
    tab.ui.cursor(row)
    assertContains(tab.details(), "Review by Mira, 5/5: Catches my typos before review.\n  Review by Tobias, 4/5")
    // All three reviews are stored in one entity for the plugin.
    assertEquals(3, byEntityType(PluginReviews::class).single { it.id.name == "acme.lintbox" }.reviews.size)
    tab.server.stop()
    KLogger.lines.clear()
    tab.ui.cursor(tab.row("Markdown"))
    tab.ui.cursor(row)
    // After leaving the row and coming back with the server stopped, the stored reviews are still
    // shown, including one that was not visible before.
    assertContains(tab.details(), "Review by Lena")
    // No failed fetch is logged for the plugin, so the reviews were not requested again.
    assertTrue(KLogger.lines.none { "acme.lintbox" in it })
  }

  @Test
  fun `a marketplace result gets its latest compatible update and the update's info`() = Session().use { tab ->
    runBlocking { changeProject(pluginsToInstallKey, tab.host.workspaceAddress!!, emptyList()) }
    tab.ui.type("sql")
    tab.ui.cursor(tab.row("Dunmore SQL"))
    val update = byEntityType(PluginUpdate::class).single { it.plugin.name == "dunmore.sql" }
    // Version, update id and size are compared as strings in one list.
    assertEquals(listOf("2.4.0", "4240", "65536"), listOf(update.version, "${update.mpUpdateId}", "${update.size}"))
    // The info entity is linked to the chosen update and carries its presentable name.
    assertEquals("Dunmore SQL", byEntityType(PluginUpdateInfo::class).single { it.pluginUpdate == update }.presentableName)
    val details = tab.details()
    assertContains(details, "Latest update: 2.4.0 (65536 bytes) Dunmore SQL")
    assertContains(details, "Update: Dunmore SQL\n  SQL editing with completion for database schemas.")
  }

  @Test
  fun `bundled icons come from the code cache, marketplace icons from the marketplace, by theme`() = Session().use { tab ->
    val codeCache = tab.data.resolve("bundled/codecache")
    val icons = tab.data.resolve("marketplace/icons")
    // Icon placeholders show the file name; the bundled Terminal icon uses a file from the code
    // cache.
    assertContains(tab.text(), "[icon: 0192f8285dfc3a3c]  Terminal")
    assertContains(tab.text(), "[icon: emberly.markdown-default")
    assertEquals(codeCache.resolve("b97aaafb0719d8d6"), icon("terminal", PluginIconTheme.DARCULA))
    // The stored Darcula icon of a marketplace plugin has the bytes of its "-dark" file.
    assertTrue(icons.resolve("acme.lintbox-dark.png").readBytes().contentEquals(icon("acme.lintbox", PluginIconTheme.DARCULA).readBytes()))
    // This plugin has only a plain file, which serves as its default icon.
    assertTrue(icons.resolve("emberly.markdown.png").readBytes().contentEquals(icon("emberly.markdown", PluginIconTheme.DEFAULT).readBytes()))
    // Switching to the dark theme changes the icons the rows and the details use.
    tab.ui.theme = ThemeKind.Dark
    tab.ui.cursor(tab.row("Emberly"))
    val text = tab.text()
    assertContains(text, "[icon: b97aaafb0719d8d6]  Terminal")
    assertContains(text, "[icon: acme.lintbox-dark")
    assertContains(tab.details(), "[icon: emberly.markdown-dark")
  }

  @Test
  fun `the worker fills the promoted plugins, shown as Marketplace for the empty query`() = Session().use { tab ->
    val list = tab.list()
    val promoted = singletonOrNull(PromotedMarketplacePlugins::class)!!.plugins.map { it.pluginName.name }
    // The worker's promoted list holds four plugins.
    assertEquals(listOf("acme.lintbox", "bluefin.themes", "dunmore.sql", "emberly.markdown"), promoted)
    // Only Emberly appears under Marketplace, because the other promoted plugins are already
    // listed in the Installed or New Configuration groups.
    assertContains(list, "\n\nMarketplace  1\nEmberly Markdown Preview  Emberly  [Add]  […]\n\nInstalled")
  }

  @Test
  fun `the row popup and the right-click menu offer the actions of the row's state`() = Session(internalMode = true).use { tab ->
    tab.ui.openMenu(tab.row("Bluefin Themes"))
    assertContains(tab.text(), "Bluefin Themes  Bluefin Studio · Global · frontend-only  […]\n      - [Remove]\n  ")
    tab.ui.openPopup(tab.row("Lint Box"))
    // The popup lists the requirement action before Remove.
    assertContains(tab.text(), "Global and workspace  […]\n      - [Mark as Required for Workspace]\n      - [Remove]\n  ")
  }

  @Test
  fun `buttons and menu items by installed state, requirement and frontend-only flag`() = Session().use { tab ->
    assertFailsWith<IllegalStateException> { tab.ui.openMenu(tab.row("Lint Box")) }
    val root = Store.read { SharedWorkspaceRootEntity.all().first() }
    // A progress entity named "busy" makes the last case render a progress mark instead of
    // buttons.
    runBlocking { change { new(PluginsManagementActionProgress::class) { name = PluginName("busy"); oldState = GLOBAL } } }
    // Each case pairs its installed state, required state and frontend-only flag with the expected
    // buttons, then "| ", then the menu items.
    val cases = listOf(
      Triple(GLOBAL, NOT_REQUESTED, false) to "[Remove]  [Mark as Required for Workspace]  | Mark as Required for Workspace, Remove",
      Triple(GLOBAL_AND_WORKSPACE, EXPLICITLY, false) to "[Remove]  [Remove from Required for Workspace]  | Remove from Required for Workspace, Remove",
      Triple(WORKSPACE, EXPLICITLY, false) to "[Add Globally]  [Remove from Workspace]  | Add Globally, Remove from Workspace",
      Triple(WORKSPACE, IMPLICITLY, false) to "[Add Globally]  Required implicitly by another plugin  | Add Globally",
      Triple(UNINSTALLED, NOT_REQUESTED, false) to "[Add Globally]  [Add to Workspace]  | Add to Workspace",
      Triple(FROM_MARKETPLACE, NOT_REQUESTED, true) to "[Add Globally]  | ",
      Triple(GLOBAL, EXPLICITLY, true) to "[Remove]  | Remove",
      Triple(UNINSTALLED, NOT_REQUESTED, false) to "[Add Globally]  | Add to Workspace (disabled)",
      Triple(GLOBAL, NOT_REQUESTED, false) to "(progress)\n| Mark as Required for Workspace, Remove",
    )
    val ui = UiDriver(tab.host.pluginScope) {
      cases.forEachIndexed { i, (case) ->
        val (state, required, frontendOnly) = case
        // Case 7 repeats case 4's state with no workspace root, which drops the "Add to Workspace"
        // button and disables the matching menu item.
        val r = root.takeIf { i != 7 }
        // Only case 8 uses the plugin that has a progress entity.
        val name = PluginName(if (i == 8) "busy" else "p")
        Row {
          buttons(name, "P", r, state, PluginSet(emptySet()), required, frontendOnly, lastFocusedWindow())
          // Menu items are joined with ", ", and disabled items get a " (disabled)" suffix.
          UiText("| " + pluginContextMenuItems(tab.host.pluginScope, state, PluginSet(emptySet()), required, r, name, "P", frontendOnly)
            .joinToString { it.title + if (it.enabled) "" else " (disabled)" })
        }
      }
    }
    // The rows are compared all at once, one case per line.
    assertEquals(cases.joinToString("\n") { it.second }, ui.text())
    ui.close()
  }
}
