/*
 * Click callback that stores a value fixed at construction into the string state.
 */
package app.settings

import androidx.compose.runtime.MutableState

class SetStringStateLambda(
    private val state: MutableState<String>,
    private val value: String,
) : () -> Unit {
    override fun invoke() {
        state.value = value
    }
}
