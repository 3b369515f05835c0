/*
 * Turns a plugin descriptor into a bulleted line showing its readable name.
 */
package fleet.settings.plugin

import fleet.bundles.PluginDescriptor

internal object DependentPluginTransform : (PluginDescriptor) -> CharSequence {
    override fun invoke(plugin: PluginDescriptor) = " • ${plugin.readableName()}"
}
