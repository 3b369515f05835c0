// Stand-in for the UI layer's composable marker: a plain annotation (there is no compose compiler).
package androidx.compose.runtime

annotation class Composable
