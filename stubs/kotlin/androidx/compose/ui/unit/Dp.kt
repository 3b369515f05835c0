// Stand-in for the UI layer's density-independent sizes.
package androidx.compose.ui.unit

@JvmInline
value class Dp(val value: Float) {
  operator fun plus(other: Dp) = Dp(value + other.value)
}

val Int.dp get() = Dp(toFloat())

data class DpSize(val width: Dp, val height: Dp)
