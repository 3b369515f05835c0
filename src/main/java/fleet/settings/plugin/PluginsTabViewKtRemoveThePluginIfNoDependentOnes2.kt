package fleet.settings.plugin

import fleet.bundles.PluginDescriptor

/**
 * Formats one plugin as a bullet line, e.g. " • " followed by its readable name.
 */
internal object PluginsTabViewKtRemoveThePluginIfNoDependentOnes2 : Function1<PluginDescriptor, CharSequence> {
    override fun invoke(it: PluginDescriptor) = " • ${it.readableName()}"
}
