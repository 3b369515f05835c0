// Stand-in for the host IDE's preferences.
package fleet.preferences

import host.Host

fun isFleetTestMode() = Host.current.testMode
