// Stand-in for the host IDE's window manager: opened URLs are recorded and printed.
package noria.windowManagement.extensions

import java.util.concurrent.CopyOnWriteArrayList

object WindowManager {
  val openedUrls = CopyOnWriteArrayList<String>()
}

fun windowManager() = WindowManager

fun WindowManager.openUrl(url: String) {
  openedUrls += url
  println("Opened URL: $url")
}
