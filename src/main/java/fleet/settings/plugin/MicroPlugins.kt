package fleet.settings.plugin

/** Hidden bundled plugins that come with their parent: added together with it, never listed. */
val MICRO_PLUGINS_BY_PARENT: Map<String, List<String>> = mapOf(
  "markdown" to listOf("markdown.preview", "markdown.spellcheck"),
)

val ALL_MICRO_PLUGINS: Set<String> = MICRO_PLUGINS_BY_PARENT.values.flatten().toSet()
