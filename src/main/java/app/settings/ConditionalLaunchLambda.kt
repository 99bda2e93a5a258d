/*
 * Focus-change callback that launches a coroutine in the given scope when a field gains focus, and
 * that coroutine scrolls the field into view after a short wait.
 */
package app.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
class ConditionalLaunchLambda(
    private val scope: CoroutineScope,
    private val bringIntoViewRequester: BringIntoViewRequester,
) : Function1<FocusState, Unit> {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) {
            // Each focus gain launches a new coroutine, and earlier ones are not cancelled.
            scope.launch(block = DelayedRefreshCoroutine(bringIntoViewRequester))
        }
    }
}
