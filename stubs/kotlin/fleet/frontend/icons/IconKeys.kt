// Stand-in for the host IDE's icon keys.
package fleet.frontend.icons

data class IconKey(val name: String)

object IconKeys {
  val plugin = IconKey("plugin")
  val search = IconKey("search")
  val MoreHorizontal = IconKey("more")
}
