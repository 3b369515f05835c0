/*
 * Supplies fresh text input data, created unfocused, as the initial input state.
 */
package fleet.settings.plugin

import noria.model.components.TextInputData
import noria.ui.components.createTextInputData

internal object TextInputInitialState : () -> TextInputData {
  override fun invoke(): TextInputData =
    createTextInputData(isFocused = false)
}
