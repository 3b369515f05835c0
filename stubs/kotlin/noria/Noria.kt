// Stand-in for the host IDE's UI runtime: a context that records a tree of nodes while a view renders.
package noria

import fleet.compose.theme.keys.ThemeKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** One drawn thing: [kind] is text, button, input, popup, menu, list, item, row, box or host. */
class Node(val kind: String, val label: String = "", val data: Any? = null, val enabled: Boolean = true, val onClick: (() -> Unit)? = null) {
  val children = mutableListOf<Node>()
  fun all(): Sequence<Node> = sequenceOf(this) + children.asSequence().flatMap { it.all() }
}

/** Bumped by every state change of the UI. */
val uiChanges = MutableStateFlow(0L)
fun bumpUi() = uiChanges.update { it + 1 }

class StateCell<T>(value: T) {
  @Volatile var value = value
    internal set(v) { field = v; bumpUi() }
  fun update(f: (T) -> T) { synchronized(this) { value = f(value) } }
}

class Local<T>

/** What a view keeps across renders: slots by scope path, the open popup or menu, the theme. */
class Ui(val scope: CoroutineScope, val locals: Map<Local<*>, Any?>) {
  var theme = ThemeKind.Light
  var open: Pair<Any?, String>? = null
  var rowKey: Any? = null
  val path = ArrayList<String>()
  private val slots = HashMap<String, Any?>()
  private val counts = HashMap<String, Int>()
  private val used = HashSet<String>()

  @Suppress("UNCHECKED_CAST")
  fun <T> slot(init: () -> T): T {
    val p = path.joinToString("/")
    val key = "$p#${counts.merge(p, 1, Int::plus)}"
    used += key
    return (if (key in slots) slots[key] else init().also { slots[key] = it }) as T
  }

  fun render(view: NoriaContext.() -> Unit): Node {
    counts.clear(); used.clear(); path.clear()
    val root = Node("box")
    NoriaContext(this, root).view()
    dispose(slots.keys - used)
    return root
  }

  fun dispose(keys: Set<String> = slots.keys.toSet()) = keys.forEach { k ->
    when (val v = slots.remove(k)) { is Job -> v.cancel(); is Disposable -> v.dispose() }
  }
}

interface Disposable { fun dispose() }

open class NoriaContext(val ui: Ui, val node: Node) {
  fun <T> read(cell: StateCell<T>): T = cell.value
  @Suppress("UNCHECKED_CAST")
  fun <T> getCurrent(local: Local<T>): T = ui.locals[local] as T
  val <T> Local<T>.current: T @JvmName("currentOf") get() = getCurrent(this)

  fun add(n: Node, content: (NoriaContext.() -> Unit)? = null): Node =
    n.also { node.children += it; content?.invoke(NoriaContext(ui, it)) }

  fun <T> scoped(id: Any?, f: () -> T): T { ui.path += id.toString(); try { return f() } finally { ui.path.removeAt(ui.path.lastIndex) } }
}

fun <T> NoriaContext.remember(f: () -> T): T = ui.slot(f)

fun <T> NoriaContext.state(init: () -> T): StateCell<T> = remember { StateCell(init()) }
