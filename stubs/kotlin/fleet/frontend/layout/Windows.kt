// Stand-in for the host IDE's windows and alert dialogs: a dialog waits until the user answers it.
package fleet.frontend.layout

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import noria.ui.core.AlertDialogAction

class WindowEntity

private val window = WindowEntity()

fun lastFocusedWindow() = window

class AlertDialog(val title: String, val message: String, val actions: List<AlertDialogAction>) {
  val answer = CompletableDeferred<AlertDialogAction>()
}

/** Dialogs waiting for an answer, oldest first. */
val pendingDialogs = MutableStateFlow(listOf<AlertDialog>())

@Suppress("UNUSED_PARAMETER")
suspend fun showAlertDialog(title: String, message: String, window: WindowEntity, vararg actions: AlertDialogAction): AlertDialogAction {
  val dialog = AlertDialog(title, message, actions.toList())
  pendingDialogs.update { it + dialog }
  try {
    return dialog.answer.await()
  } finally {
    pendingDialogs.update { it - dialog }
  }
}
