/*
 * Coroutine body that waits 200 ms and then asks the requester to bring its target into view; if
 * the scope is cancelled during the wait, the scroll is skipped.
 */
package app.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
class DelayedRefreshCoroutine(
    private val bringIntoViewRequester: BringIntoViewRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(200L)
        bringIntoViewRequester.bringIntoView()
    }
}
