/*
 * Holds a property reference to the progress type's name, visible only in this file.
 */
package fleet.settings.plugin

private val progressNameRef = PluginsManagementActionProgress::name
