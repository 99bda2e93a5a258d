/*
 * Ties a coroutine context to a Lifecycle. The context is cancelled at construction if the
 * lifecycle is already DESTROYED. Once the scope is registered as an observer, any event that
 * finds the state at DESTROYED unregisters the scope and cancels the context.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class LifecycleCoroutineScope(
    lifecycle: Lifecycle,
    coroutineContext: CoroutineContext
) : LifecycleEventObserver, CoroutineScope {

    val lifecycle: Lifecycle = lifecycle
    override val coroutineContext: CoroutineContext = coroutineContext

    init {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            coroutineContext.cancel()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        if (this.lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            this.lifecycle.removeObserver(this)
            this.coroutineContext.cancel()
        }

    }
}
