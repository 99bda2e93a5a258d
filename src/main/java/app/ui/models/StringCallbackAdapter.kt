package app.ui.models

import androidx.compose.runtime.MutableState

class StringCallbackAdapter(
    private val scope: ic.e_2,
    private val state: MutableState<Any?>,
    private val kind: Int
) : (String) -> Unit {

    /**
     * Every string goes to updateSearchQuery with the same scope and state, whatever kind holds.
     */
    override fun invoke(value: String) {
        updateSearchQuery(scope, state, value)
    }
}
