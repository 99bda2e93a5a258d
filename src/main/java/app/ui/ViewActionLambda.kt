/*
 * Adapts a ViewHost to a one-argument function. Kind 0 forwards motion events to touch or generic
 * dispatch and returns the dispatch result. Any other kind registers a settings action on the
 * node, then clears the host's child views.
 */
package app.ui

import android.view.MotionEvent
import app.node.HostNode
import app.owner.ActionOwner
import app.settings.SettingsAction
import app.viewhost.ViewHost

// Lambda wrapper for View operations

class ViewActionLambda(
    val target: ViewHost,
    val kind: Int  // 0 = touch handler, otherwise cleanup
) : (Any?) -> Any? {
    
    override fun invoke(event: Any?): Any? {
        return when (kind) {
            0 -> {
                // A null or non-MotionEvent argument throws ClassCastException.
                val motionEvent = event as MotionEvent
                // Handle both touch and generic motion events
                when (motionEvent.actionMasked) {
                    // Pointer and touch actions go to touch dispatch, and every other action, such
                    // as hover or scroll, goes to generic dispatch.
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_MOVE,
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_OUTSIDE,
                    MotionEvent.ACTION_POINTER_DOWN,
                    MotionEvent.ACTION_POINTER_UP -> target.dispatchTouchEvent(motionEvent)
                    else -> target.dispatchGenericMotionEvent(motionEvent)
                }
            }
            else -> {
                val node = event as HostNode?
                if (node is ActionOwner) {
                    // The duplicate check relies on SettingsAction equality.
                    val action = SettingsAction(node, 17, target)
                    // Register the action only once
                    if (!(node as ActionOwner).actions.contains(action)) {
                        (node as ActionOwner).actions.add(action)
                    }
                }
                // Runs whether or not the node is an ActionOwner, or is null.
                target.removeAllViewsInLayout()
            }
        }
    }
}
