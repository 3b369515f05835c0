// Stand-in for the host IDE's logger: writes each line to standard error and keeps it in [lines].
package fleet.util.logging

class KLogger(val name: String) {
  val isInfoEnabled get() = true
  val isErrorEnabled get() = true

  fun info(message: String) = log("INFO", null, message)
  fun info(message: () -> String) = log("INFO", null, message())
  fun info(e: Throwable?, message: () -> String) = log("INFO", e, message())
  fun error(e: Throwable?, message: String) = log("ERROR", e, message)
  fun error(e: Throwable?, message: () -> String) = log("ERROR", e, message())

  private fun log(level: String, e: Throwable?, message: String) {
    val line = "$level [$name] $message" + (e?.let { ": $it" } ?: "")
    lines += line
    System.err.println(line)
  }

  companion object {
    val lines: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
  }
}

fun logger(name: String) = KLogger(name)
