/*
 * Runs one of three suspend routines chosen by kind, casting the receiver to a pointer scope or a
 * sequence scope and casting input to what that routine needs. Kind 0 records how far a press
 * moved into a ModelHolder's dragOffset. Kind 1 yields values from v1's D() result. Any other kind
 * starts a gesture through p or q, depending on the first down event.
 */
package app.ui.widgets

import app.lambdas.s1_2
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.isPrimaryPressed
import dc.e1_2
import dc.o_2
import dc.v1
import f0.a1_2
import ic.j_2
import me.G
import me.n
import me.p
import me.q
import app.ui.r_2
import app.util.p_2

/**
 * Runs a coroutine task by kind.
 */
class CoroutineTask(
    private val input: Any?,
    private val kind: Int,
) {
    private var mouseObserver: Any? = null
    private var clicksCounter: Any? = null

    /**
     * Only this constructor fills mouseObserver and clicksCounter, which handleSelectionGesture
     * reads, and it fixes kind at 2.
     */
    constructor(mouseObserver: p_2, clicksCounter: s1_2, dragObserver: a1_2) : this(dragObserver, 2) {
        this.mouseObserver = mouseObserver
        this.clicksCounter = clicksCounter
    }

    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(receiver: Any?) {
        when (kind) {
            0 -> trackPress(receiver as AwaitPointerEventScope)
            1 -> yieldChildren(receiver as SequenceScope<Any?>)
            else -> handleSelectionGesture(receiver as AwaitPointerEventScope)
        }
    }

    // Resets the offset on the first press, then stores how far the pointer moved once all pointers are released.
    private suspend fun trackPress(scope: AwaitPointerEventScope) {
        val dragOffset = (input as ModelHolder).dragOffset
        val down = scope.awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        dragOffset.value = Offset.Zero
        var up: PointerInputChange? = null
        // Loops until one event has every change passing r_2.b, then keeps that event's first
        // change as the end point.
        while (up == null) {
            val event = scope.awaitPointerEvent(PointerEventPass.Initial)
            if (event.changes.all { r_2.b(it) }) {
                up = event.changes[0]
            }
        }
        // For example, a down at (10, 10) and a final change at (40, 25) store (30, 15).
        dragOffset.value = up.position - down.position
    }

    private suspend fun yieldChildren(scope: SequenceScope<Any?>) {
        when (val jobState = (input as v1).D()) {
            is o_2 -> scope.yield(jobState.i)
            is e1_2 -> {
                // A null from c() yields nothing. Otherwise nodes are walked with g(), starting
                // from list.f(), until the walk returns to list itself.
                val list = jobState.c() ?: return
                var node = list.f() as j_2
                while (node != list) {
                    if (node is o_2) {
                        scope.yield(node.i)
                    }
                    node = node.g()
                }
            }
        }
    }

    private suspend fun handleSelectionGesture(scope: AwaitPointerEventScope) {
        val down = n(scope)
        // When G(down) holds but the button or consumption check fails, neither p nor q runs.
        if (G(down) && down.buttons.isPrimaryPressed && down.changes.all { !it.isConsumed }) {
            p(scope, mouseObserver as p_2, clicksCounter as s1_2, down)
        } else if (!G(down)) {
            q(scope, input as a1_2, down)
        }
    }
}
