// Stand-in for the host IDE's plugin model: names, versions, descriptors, sets, commands and
// configs.
package fleet.bundles

data class PluginName(val name: String) {
  override fun toString() = name
}

/** A dotted version, compared part by part as numbers. */
class PluginVersion private constructor(val version: String) : Comparable<PluginVersion> {
  private val parts = version.split('.', '-').map { it.toIntOrNull() ?: 0 }

  override fun compareTo(other: PluginVersion): Int =
    (0 until maxOf(parts.size, other.parts.size)).asSequence()
      .map { parts.getOrElse(it) { 0 }.compareTo(other.parts.getOrElse(it) { 0 }) }
      .firstOrNull { it != 0 } ?: 0

  override fun equals(other: Any?) = other is PluginVersion && compareTo(other) == 0
  override fun hashCode() = parts.dropLastWhile { it == 0 }.hashCode()
  override fun toString() = version

  companion object {
    fun fromString(version: String) = PluginVersion(version.trim())
  }
}

/** Where a file lies in the code cache. */
data class Coordinates(val hash: String)

data class PluginDescriptor(
  val name: PluginName,
  val version: PluginVersion,
  val deps: Map<PluginName, PluginVersion> = emptyMap(),
  val meta: Map<String, String> = emptyMap(),
  val icons: Map<String, Coordinates> = emptyMap(),
) {
  fun readableName(): String = meta["readableName"] ?: name.name
}

val PluginDescriptor.defaultIcon: Coordinates? get() = icons["default"]
val PluginDescriptor.darkIcon: Coordinates? get() = icons["dark"]

data class PluginSet(val plugins: Set<PluginDescriptor>)

sealed class PluginCommand {
  data class Add(val pluginName: PluginName, val version: PluginVersion? = null) : PluginCommand()
  data class Remove(val pluginName: PluginName) : PluginCommand()
}

data class PluginsConfig(val commands: List<PluginCommand>)

data class ResolvedPluginsConfig(val bundlesToLoad: Set<PluginDescriptor>)
