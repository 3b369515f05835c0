package fleet.settings.plugin

internal object PluginsUnderProgressFlow : () -> kotlin.collections.Set<fleet.bundles.PluginName> {
  /**
   * toSet collapses several progress entities that share one plugin name.
   */
  override fun invoke(): kotlin.collections.Set<fleet.bundles.PluginName> = com.jetbrains.rhizomedb.byEntityType(fleet.settings.plugin.PluginsManagementActionProgress::class).map { it.name }.toSet()
}
