/*
 * Adapts a string callback by passing each value, together with the captured coroutine scope and
 * state, to updateSearchQuery.
 */
package app.ui.models

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class StringCallbackAdapter(
    private val scope: CoroutineScope,
    private val state: MutableState<String?>,
    private val kind: Int
) : (String) -> Unit {

    override fun invoke(value: String) {
        updateSearchQuery(scope, state, value)
    }
}
