// Stand-in for the host IDE's modifier wrapper: no layout here, so it draws the content as is.
package noria.ui

import androidx.compose.ui.Modifier
import noria.NoriaContext

@Suppress("UNUSED_PARAMETER")
fun NoriaContext.withModifier(modifier: Modifier, content: NoriaContext.() -> Unit) = content()
