package fleet.settings.plugin

internal object PromotedPluginsForEmptyQuery : () -> kotlin.collections.List<fleet.settings.plugin.BasicPluginInfo>? {
  /**
   * Yields null, not an empty list, when no singleton is found.
   */
  override fun invoke(): kotlin.collections.List<fleet.settings.plugin.BasicPluginInfo>? = com.jetbrains.rhizomedb.singletonOrNull(fleet.settings.plugin.PromotedMarketplacePlugins::class)?.plugins
}
