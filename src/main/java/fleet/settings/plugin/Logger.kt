/*
 * Holds a shared logger named after this package, fleet.settings.plugin.
 */
package fleet.settings.plugin

import fleet.util.logging.logger

object Logger {
  val logger = logger("fleet.settings.plugin")
}
