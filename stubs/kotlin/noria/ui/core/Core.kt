// Stand-in for the host IDE's UI core: boundaries, test subtrees, offshore producers, dialog actions.
package noria.ui.core

import noria.Node
import noria.NoriaContext

fun NoriaContext.boundary(content: NoriaContext.() -> Unit) = content()

fun NoriaContext.markTestSubtree(name: String, content: NoriaContext.() -> Unit) = add(Node("box", data = name), content)

/** The receiver of a producer that runs off the render. */
class OffshoreContext

enum class AlertDialogActionType { Cancel, Confirm }

sealed class AlertDialogAction(val label: String, val type: AlertDialogActionType) {
  class Cancel : AlertDialogAction("Cancel", AlertDialogActionType.Cancel)
  class Confirm(label: String) : AlertDialogAction(label, AlertDialogActionType.Confirm)
}
