// Stand-in for the host IDE's file address: a path on this machine.
package fleet.api

data class FileAddress(val path: String)
