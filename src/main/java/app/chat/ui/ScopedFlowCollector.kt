/*
 * Starts one child job in the given scope for each emitted value and keeps at most one running at
 * a time.
 */
package app.chat.ui

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ScopedFlowCollector(
    private val holder: Ref.ObjectRef<Any?>,
    private val scope: CoroutineScope,
    private val gate: hc.j_2,
    private val state: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Cancel and await the previous child before launching one for the latest value.
        val prior = holder.element as Job?
        if (prior != null) {
            prior.cancel(hc.k_2("Child of the scoped flow was cancelled"))
            // Joining waits until the cancelled job has actually finished, so the old and new
            // children never run together.
            prior.join()
        }
        // The new Job is stored back in holder, so the next emit finds it and cancels it.
        holder.element = scope.launch(block = hc.h(gate, state, value, null))
    }
}
