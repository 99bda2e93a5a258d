package app.lambdas

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Suspends callers until [gateOpen] is set; a caller that suspends resumes
 * the continuation that was waiting before it.
 */
class SuspendGate : y0.k_2 {
    var gateOpen: Boolean = false
        set(value) {
            field = value
            if (value) {
                val waiting = pendingContinuation
                pendingContinuation = null
                waiting?.resume(Unit)
            }
        }
    var pendingContinuation: Continuation<Unit>? = null

    suspend fun awaitGate() {
        if (!gateOpen) {
            val previous = pendingContinuation
            suspendCoroutine<Unit> { pendingContinuation = it }
            // Runs only after this caller is itself resumed, passing the wake-up on to the earlier
            // waiter.
            previous?.resume(Unit)
        }
    }
}
