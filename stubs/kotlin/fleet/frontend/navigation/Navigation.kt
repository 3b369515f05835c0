// Stand-in for the host IDE's view types: `viewType` records a view type with its jump actions,
// default location and Open, which builds a view (entity, navigation, renderer).
package fleet.frontend.navigation

import com.jetbrains.rhizomedb.Entity
import fleet.frontend.layout.ToolPosition
import fleet.kernel.plugins.ContributionScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import noria.NoriaContext

class ViewType<L>(val id: String)

@Serializable
sealed class PluginsViewLocation {
  @Serializable
  data object JustOpen : PluginsViewLocation()
}

val pluginsViewType = ViewType<PluginsViewLocation>("Plugins")

fun interface Navigation {
  fun navigate()
}

class JumpAction {
  var name = ""
  var actionId: String? = null

  fun trigger(id: String) {
    actionId = id
  }
}

class ViewTypeBuilder<L>(val type: ViewType<L>, val serializer: KSerializer<L>) {
  var displayName = ""
  var icon: Any? = null
  var defaultPosition: ToolPosition? = null
  val jumpActions = mutableListOf<JumpAction>()
  var location: (() -> L)? = null
  var open: (suspend OpenScope.() -> OpenedView)? = null

  fun defaultLocation(body: ViewTypeBuilder<L>.() -> Unit) = body()

  fun defineJumpAction(body: JumpAction.() -> Unit) {
    jumpActions += JumpAction().apply(body)
  }

  fun DefaultLocation(f: () -> L) {
    location = f
  }

  fun Open(f: suspend OpenScope.() -> OpenedView) {
    open = f
  }
}

object OpenScope {
  fun View(entity: Entity, body: OpenedView.() -> Unit) = OpenedView(entity).apply(body)
}

class OpenedView(val entity: Entity) {
  var navigation: Navigation? = null
  lateinit var renderer: NoriaContext.() -> Unit

  fun navigationSupport(f: () -> Navigation) {
    navigation = f()
  }

  fun Renderer(f: NoriaContext.() -> Unit) {
    renderer = f
  }
}

fun <L> ContributionScope.viewType(type: ViewType<L>, serializer: KSerializer<L>, body: ViewTypeBuilder<L>.() -> Unit) {
  contributions += ViewTypeBuilder(type, serializer).apply(body)
}
