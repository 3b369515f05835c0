// Stand-in for the host IDE's modifiers and alignments: no layout, so they carry nothing.
package androidx.compose.ui

interface Modifier {
  fun then(other: Modifier): Modifier = this
  companion object : Modifier
}

enum class Alignment { Top, TopStart, Center, CenterVertically }
