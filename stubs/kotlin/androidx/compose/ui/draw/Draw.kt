// Stand-in for the UI layer's custom drawing modifier: no pixels, so the drawing is not run.
package androidx.compose.ui.draw

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

@Suppress("UNUSED_PARAMETER")
fun Modifier.drawWithContent(draw: ContentDrawScope.() -> Unit): Modifier = this
