/*
 * Sets three nullable states according to index. Index 0 clears the key and value states and sets
 * attention to true. Any other index sets key to false and clears value and attention.
 */
package app.settings

import androidx.compose.runtime.MutableState

class SettingsResetAction(
    private val keyCacheState: MutableState<Boolean?>,
    private val valueCacheState: MutableState<String?>,
    private val attentionState: MutableState<Boolean?>,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        when (index) {
            0 -> {
                keyCacheState.value = null
                valueCacheState.value = null
                attentionState.value = true
            }
            else -> {
                keyCacheState.value = false
                valueCacheState.value = null
                attentionState.value = null
            }
        }
    }
}
