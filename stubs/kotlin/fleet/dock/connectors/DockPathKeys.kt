// Stand-in for the host IDE's dock path keys.
package fleet.dock.connectors

@Suppress("EnumEntryName")
enum class DockPathKeys { bundledCodeCachePath, codeCachePath }
