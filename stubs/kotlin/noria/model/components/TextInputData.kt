// Stand-in for the host IDE's text input state.
package noria.model.components

data class TextInputData(val content: String = "", val isFocused: Boolean = false)
