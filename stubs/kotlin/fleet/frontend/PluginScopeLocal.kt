// Stand-in for the host IDE's composition locals that give a view its plugin scope.
package fleet.frontend

import fleet.kernel.plugins.PluginScope
import noria.Local

val LocalPluginScope = Local<PluginScope>()
val localPluginScope @JvmName("localPluginScope") get() = LocalPluginScope
