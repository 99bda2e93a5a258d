/*
 * Callback that writes each new float value straight into the given state.
 */
package app.settings

import androidx.compose.runtime.MutableFloatState

class SetFloatStateLambda(
    private val floatState: MutableFloatState,
) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        floatState.floatValue = value
    }
}
