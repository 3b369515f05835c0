// Stand-in for the UI layer's pixel size (no pixels are drawn).
package androidx.compose.ui.geometry

data class Size(val width: Float, val height: Float)
