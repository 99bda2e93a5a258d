/*
 * Runs one of three suspend actions, chosen by caseIndex, against the owner cast to the type that
 * case needs. Case 0 scrolls a session host to the item before argInt. Case 1 requests a new
 * scroll position from counter and argInt and clears the stored item key and registry. Any other
 * case runs one step of a StepRunner.
 */
package app.chat.ui

import lazylayout.ListUtils
import lazylayout.StepRunner
import lazylist.SessionHost

class SessionResetCoroutine(
    val caseIndex: Int,
    val owner: Any?,
    val argInt: Int,
    var counter: Int,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        when (caseIndex) {
            0 -> {
                val host = owner as SessionHost
                // The target index is argInt minus one, so an argInt of 5 scrolls to item 4 and an
                // argInt of 0 asks for -1.
                host.scrollToItem(argInt - 1, 100000)
            }
            1 -> {
                val host = owner as SessionHost
                val state = host.scrollPosition
                // The new position is requested first, and then the stored first-item key, the
                // registry's item map, its key index and its first index are all reset, so no item
                // entry from before this call is kept.
                state.requestPosition(counter, argInt)
                state.lastKnownFirstItemKey = null
                val registry = host.itemRegistry
                (registry.items as MutableMap<*, *>).clear()
                registry.keyIndex = ListUtils.EMPTY
                registry.firstIndex = -1
                val node = host.remeasurement
                // This call is made only when the host has a remeasurement node, and it is skipped
                // when that node is null.
                node?.j()
            }
            else -> {
                val step = owner as StepRunner
                // The step receives argInt unchanged, and counter is not used in this case.
                step.runStep(argInt)
            }
        }
    }
}
