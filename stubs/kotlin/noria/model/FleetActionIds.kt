// Stand-in for the host IDE's action ids.
package noria.model

enum class FleetActionIds(val id: String) { Plugins("plugins") }
