/*
 * Collects a flow of interactions and, depending on each one's type, sets a Boolean state through
 * MessageHelper and calls the controller and focus objects.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class InteractionCollector(
    private val controller: u1.o2_2?,
    private val focus: c1.e_2,
    private val tracker: y.s_2,
    private val flag: MutableState<Boolean>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any value that is not a w.j_2, including null, makes this cast throw.
        val interaction = value as w.j_2
        if (interaction is w.b_2) {
            MessageHelper.setFlag(flag, false)
            if (controller != null) {
                (controller as u1.o1_2).a()
            }
            focus.a()
        } else if (interaction is w.c_2 || interaction is w.a_2) {
            // For w.c_2 and w.a_2 the flag becomes the negation of tracker.a(); any other
            // interaction type leaves everything unchanged.
            if (!tracker.a()) {
                MessageHelper.setFlag(flag, true)
            } else {
                MessageHelper.setFlag(flag, false)
            }
        }
    }
}
