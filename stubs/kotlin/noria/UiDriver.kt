// Stand-in for the host IDE's window around a view: renders it as text and acts on it as a user would.
package noria

import com.jetbrains.rhizomedb.impl.Store
import fleet.compose.theme.keys.ThemeKind
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.pendingDialogs
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import noria.ui.components.TextInputModel
import noria.ui.components.list.ListModel
import noria.windowManagement.extensions.WindowManager

class UiDriver(scope: PluginScope, private val view: NoriaContext.() -> Unit) {
  private val ui = Ui(scope, mapOf(LocalPluginScope to scope))
  @Volatile private var tree = Node("box")
  private val watcher = scope.launch { combine(Store.revision, uiChanges) { _, _ -> }.collect { render() } }

  init { render() }

  var theme: ThemeKind
    get() = ui.theme
    set(value) = act { ui.theme = value }

  val openedUrls: List<String> get() = WindowManager.openedUrls.toList()

  @Synchronized
  fun render() { tree = Store.read { ui.render(view) } }

  fun close() { watcher.cancel(); synchronized(this) { ui.dispose() } }

  fun text(): String = buildString {
    block(tree, "")
    pendingDialogs.value.forEach { d ->
      line("", "dialog: ${d.title}")
      line("  ", d.message)
      line("  ", d.actions.joinToString("  ") { "[${it.label}]" })
    }
  }.trimEnd()

  fun type(text: String) = act {
    val model = tree.all().firstOrNull { it.kind == "input" }?.data as? TextInputModel ?: error("no search field")
    model.state.update { it.copy(content = text) }
    model.onChange()
  }

  fun cursor(index: Int) = act { model().cursor.update { key(index) } }

  fun select(index: Int) = act {
    val key = key(index)
    model().selection.update { setOf(key) }
    model().cursor.update { key }
  }

  /** Clicks the button or open menu item [label], in row [row] if given, else an open menu's first, then the details'. */
  fun click(label: String, row: Int? = null) = act {
    val scope = if (row == null) tree else row(row)
    val menus = scope.all().filter { it.kind == "menu" }.flatMap { it.children }
    val details = scope.all().filter { it.kind == "details" }.flatMap { it.all() }
    val button = (menus + details + scope.all()).firstOrNull { it.kind == "button" && it.label == label }
      ?: error("no button '$label'")
    if (!button.enabled) error("'$label' is disabled")
    ui.open = null
    button.onClick!!()
  }

  fun openPopup(index: Int) = open(index, "popup", "popup", "row $index has no … button")

  fun openMenu(index: Int) = open(index, "host", "menu", "row $index has no menu")

  fun answer(label: String) = act {
    val dialog = pendingDialogs.value.firstOrNull() ?: error("no dialog")
    dialog.answer.complete(dialog.actions.firstOrNull { it.label == label } ?: error("no answer '$label'"))
  }

  /** Waits until nothing has changed for 300 ms, 10 s at most. */
  suspend fun awaitSettled() {
    withTimeoutOrNull(10_000) {
      var last: Any? = null
      var stable = 0
      while (stable < 6) {
        delay(50)
        val now = Triple(Store.revision.value, uiChanges.value, text())
        if (now == last) stable++ else stable = 0
        last = now
      }
    }
  }

  private fun act(f: () -> Unit) = synchronized(this) { f(); render() }

  private fun open(index: Int, kind: String, what: String, missing: String) = act {
    val row = row(index)
    if (row.all().none { it.kind == kind }) error(missing)
    ui.open = row.data to what
  }

  private fun list() = tree.all().firstOrNull { it.kind == "list" } ?: error("no list")

  private fun row(index: Int) = list().children.getOrNull(index) ?: error("no row $index")

  @Suppress("UNCHECKED_CAST")
  private fun model() = list().data as ListModel<Any?>

  private fun key(index: Int): Any {
    val item = model().items.getOrNull(index) ?: error("no row $index")
    if (!item.selectable) error("row $index can't be selected")
    return item.key
  }

  private fun StringBuilder.line(indent: String, s: String) = s.lines().forEach { if (it.isNotBlank()) appendLine(indent + it) }

  private fun StringBuilder.block(n: Node, indent: String) {
    when {
      n.kind == "list" -> {
        line(indent, "list:")
        n.children.forEachIndexed { i, row ->
          appendLine("$indent  $i.${row.label} ${inline(row)}".trimEnd())
          menus(row, "$indent      ")
        }
      }
      n.kind == "details" -> {
        line(indent, "details:")
        n.children.forEach { block(it, "$indent  ") }
      }
      n.kind == "menu" -> n.children.forEach { line(indent, "- " + inline(it)) }
      n.children.isEmpty() || n.kind == "row" && n.all().none { it.kind == "box" } -> {
        line(indent, inline(n))
        menus(n, "$indent    ")
      }
      else -> n.children.forEach { block(it, indent) }
    }
  }

  private fun StringBuilder.menus(n: Node, indent: String) = n.all().filter { it.kind == "menu" }.forEach { block(it, indent) }

  private fun inline(n: Node): String = when (n.kind) {
    "text" -> n.label
    "button" -> "[${n.label}]" + if (n.enabled) "" else " (disabled)"
    "popup" -> "[…]"
    "input" -> "input \"${n.label}\": \"${(n.data as TextInputModel).state.value.content}\""
    "menu" -> ""
    else -> n.children.map(::inline).filter { it.isNotBlank() }.joinToString("  ")
  }
}
