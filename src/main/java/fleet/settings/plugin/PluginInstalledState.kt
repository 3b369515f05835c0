/*
 * Names the five installation states a plugin can be reported in; it has no behavior.
 */
package fleet.settings.plugin

enum class PluginInstalledState {
  GLOBAL_AND_WORKSPACE,
  GLOBAL,
  WORKSPACE,
  UNINSTALLED,
  FROM_MARKETPLACE
}
