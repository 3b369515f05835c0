// Stand-in for the host IDE's layout containers on a NoriaContext: rows, columns, boxes, spacers.
@file:Suppress("UNUSED_PARAMETER")
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import noria.Node
import noria.NoriaContext
import noria.Ui

class RowScope(ui: Ui, node: Node) : NoriaContext(ui, node) {
  /**
   * Ignores the weight and returns the receiver, unlike Compose, where `weight` sizes the child by
   * its share of the row's free width.
   */
  fun Modifier.weight(weight: Float): Modifier = this
}

fun NoriaContext.Row(
  modifier: Modifier = Modifier,
  verticalAlignment: Alignment = Alignment.Top,
  propagateMinConstraints: Boolean = false,
  content: RowScope.() -> Unit,
) {
  RowScope(ui, add(Node("row"))).content()
}

fun NoriaContext.Column(modifier: Modifier = Modifier, content: NoriaContext.() -> Unit) {
  add(Node("box"), content)
}

fun NoriaContext.Box(modifier: Modifier = Modifier, contentAlignment: Alignment = Alignment.TopStart, content: NoriaContext.() -> Unit) {
  add(Node("box"), content)
}

fun NoriaContext.Spacer(modifier: Modifier) {}

@JvmName("spacerIn")
fun Spacer(scope: NoriaContext, modifier: Modifier) {}

fun Modifier.padding(start: Dp = Dp(0f), top: Dp = Dp(0f), end: Dp = Dp(0f), bottom: Dp = Dp(0f)) = this
fun Modifier.width(width: Dp) = this
fun Modifier.height(height: Dp) = this
fun Modifier.widthIn(min: Dp = Dp(0f), max: Dp = Dp(0f)) = this
fun Modifier.fillMaxWidth() = this
fun Modifier.fillMaxHeight() = this
