package app.drag

import android.view.DragEvent
import k9.b_2
import me.d_2
import app.util.p_2
import t1.m_2
import t1.t1_2
import t1.v1

/**
 * A node that forwards drag and drop events to the nested [DropTargetNode] under the
 * current drag position.
 *
 * A [DropTargetNode] can have multiple nested [DropTargetNode]s switching
 * between them as drag hit boxes collide.
 */
internal class DropTargetNode : y0.l_2(), v1, t1.l_2 {
  companion object

  /**
   * Set only by updateDragPosition; cleared on drag exit, at the end of a session and in z0.
   */
  var delegateNode: DropTargetNode? = null

  /**
   * Starts a drag session on the descendant [DropTargetNode]s and returns whether any of them
   * took part in it.
   */
  fun startDragSession(event: p_2): Boolean {
    // An unattached node returns false without walking its subtree.
    if (!t_3) return false
    var targetFound = false
    // The walk never stops early, so every descendant gets the start event even after one has
    // accepted it.
    t1.f_2.C(this) { node: DropTargetNode ->
      if (node.forwardDragStart(event)) {
        targetFound = true
      }
      t1_2.ContinueTraversal
    }
    return targetFound
  }

  /**
   * Forwards the drag start event to the current delegate; false when there is none.
   */
  fun forwardDragStart(event: p_2): Boolean =
    delegateNode?.forwardDragStart(event) ?: false

  /**
   * Ends the drag session on the descendant [DropTargetNode]s and drops the current delegate.
   */
  fun endDragSession(event: p_2) {
    if (!b.t_3) return
    t1.f_2.C(this) { node: DropTargetNode ->
      node.forwardDragExited(event)
      t1_2.ContinueTraversal
    }
    delegateNode = null
  }

  /**
   * Forwards the event to the current delegate, if any.
   */
  fun forwardDragEnded(event: p_2) {
    delegateNode?.forwardDragEnded(event)
  }

  /**
   * Forwards the drag exited event to the current delegate, if any, and drops it.
   */
  fun forwardDragExited(event: p_2) {
    delegateNode?.forwardDragExited(event)
    delegateNode = null
  }

  /**
   * Picks the nested [DropTargetNode] under the drag position as the new delegate and forwards
   * the position update to it.
   */
  fun updateDragPosition(event: p_2) {
    val current = delegateNode
    // The current delegate is kept while d_2.o still accepts it for the event's x/y, which skips
    // the subtree walk.
    val nextDelegate = if (current != null && (event.c as DragEvent).let { d_2.o(current, b_2.h(it.x, it.y)) }) {
      current
    } else {
      val root = b
      val winningNode = if (!root.t_3) null else {
        var target: DropTargetNode? = null
        val visit = { candidate: DropTargetNode ->
          val dragEvent = event.c as DragEvent
          if (d_2.o(candidate, b_2.h(dragEvent.x, dragEvent.y))) {
            target = candidate
            // Stopping here makes the first accepted candidate in walk order the winner.
            t1_2.CancelTraversal
          } else {
            t1_2.ContinueTraversal
          }
        }

        if (!root.t_3) {
          error("visitSubtreeIf called on an unattached node")
        }
        // Depth-first walk over the subtree, visiting only nodes that carry the traversal kind.
        val stack = o0.f_2(arrayOfNulls<y0.l_2>(16))
        val child = root.m
        if (child == null) {
          t1.f_2.b(stack, root)
        } else {
          stack.b(child)
        }
        traversal@ while (stack.k()) {
          val next = stack.m(stack.d - 1) as y0.l_2
          if ((next.h_2 and 0x40000) != 0) {
            var sibling: y0.l_2? = next
            while (sibling != null) {
              if ((sibling.d and 0x40000) != 0) {
                var node: y0.l_2? = sibling
                var branches: o0.f_2<y0.l_2>? = null
                while (node != null) {
                  if (node is v1) {
                    // Only nodes whose m() returns DragTraversalKey are visited, and
                    // DropTargetNode.m() always does.
                    val result = if (DragTraversalKey == node.m()) {
                      visit(node as DropTargetNode)
                    } else {
                      t1_2.ContinueTraversal
                    }
                    // Cancelling ends the whole walk, not just the current branch.
                    if (result == t1_2.CancelTraversal) break@traversal
                    if (result == t1_2.SkipSubtreeAndContinueTraversal) continue@traversal
                  } else if ((node.d and 0x40000) != 0 && node is m_2) {
                    // Descend into the delegates; extra matching delegates are queued.
                    var delegate: y0.l_2? = node.v
                    var count = 0
                    while (delegate != null) {
                      if ((delegate.d and 0x40000) != 0) {
                        count++
                        if (count == 1) {
                          node = delegate
                        } else {
                          if (branches == null) {
                            branches = o0.f_2(arrayOfNulls<y0.l_2>(16))
                          }
                          if (node != null) {
                            // The first delegate is queued before the second so that neither
                            // branch is lost once more than one matches.
                            branches.b(node)
                            node = null
                          }
                          branches.b(delegate)
                        }
                      }
                      delegate = delegate.m
                    }
                    // With exactly one matching delegate, the loop descends into it directly and
                    // nothing is queued.
                    if (count == 1) continue
                  }
                  node = t1.f_2.f(branches)
                }
              }
              sibling = sibling.m
            }
          }
          t1.f_2.b(stack, next)
        }
        target
      }
      winningNode
    }
    when {
      // A delegate entered from none gets forwardDragEnded and then a position update.
      nextDelegate != null && delegateNode == null -> {
        nextDelegate.forwardDragEnded(event)
        nextDelegate.updateDragPosition(event)
      }

      // When the drag leaves every nested target, only the old delegate is told.
      nextDelegate == null && delegateNode != null -> {
        delegateNode?.forwardDragExited(event)
      }

      // On a switch, the old delegate exits before the new one gets its events.
      nextDelegate != delegateNode -> {
        delegateNode?.forwardDragExited(event)
        nextDelegate?.let {
          it.forwardDragEnded(event)
          it.updateDragPosition(event)
        }
      }

      nextDelegate != null -> {
        nextDelegate.updateDragPosition(event)
      }
    }
    // This is assigned after the when so that each branch above compares against the previous
    // delegate.
    delegateNode = nextDelegate
  }

  /**
   * Forwards the event to the current delegate, if any.
   */
  fun forwardDragDrop(event: p_2) {
    delegateNode?.forwardDragDrop(event)
  }

  override fun m(): Any = DragTraversalKey

  override fun z0() {
    this.delegateNode = null
  }
}
