package app.settings

import androidx.compose.runtime.MutableState
import gridcontent.GridContent
import listcontent.ListContent

/** Either resets a boolean state or wraps the content function held in [state], selected by [kind]. */
class StateActionLambda(
    private val state: MutableState<Any?>,
    private val kind: Int
) : () -> Any {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        // Kind 0 sets the state to false; any kind other than 0 or 1 wraps the function in
        // GridContent.
        if (kind == 0) {
            state.value = false
            return Unit
        } else if (kind == 1) {
            // Throws ClassCastException unless the state holds a function.
            return ListContent(state.value as (Any?) -> Unit)
        } else {
            return GridContent(state.value as (Any?) -> Unit)
        }
    }
}
