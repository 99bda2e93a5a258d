/*
 * Walks a doubly linked chain of LinkedEntry nodes from a start node to an end bound, in either
 * direction, and keeps its position valid when the owning map removes an entry. The map calls
 * onEntryRemoved before unlinking, so the removed node's links still reach its neighbours here.
 */
package app.collections;

import java.util.Iterator;

public final class DirectedEntryIterator extends MapIteratorBase implements Iterator {
    // 0 walks from head to tail, any other value from tail to head
    public final int direction;
    /**
     * End bound: iteration stops after returning this node.
     */
    public LinkedEntry last;
    /**
     * Node that next() returns next; null once exhausted.
     */
    public LinkedEntry next;

    public DirectedEntryIterator(LinkedEntry next, LinkedEntry last, int direction) {
        this.direction = direction;
        this.last = last;
        this.next = next;
    }

    @Override
    public final void onEntryRemoved(LinkedEntry entry) {
        if (last == entry && entry == next) {
            last = next = null;
        }
        else {
            if (last == entry) {
                // The bound retreats one step toward the start, so iteration ends at the node
                // before the removed one.
                last = (direction == 0) ? last.previous : last.next;
            }
            if (next == entry) {
                // Step past the removed node, unless it was already the end bound.
                next = (next != last && last != null) ? successor(next) : null;
            }
        }
    }

    public final LinkedEntry successor(LinkedEntry entry) {
        return (direction == 0) ? entry.next : entry.previous;
    }

    @Override
    public final boolean hasNext() {
        return next != null;
    }

    @Override
    public final Object next() {
        LinkedEntry result = next;
        // A null bound ends iteration after a single node.
        next = (result != last && last != null) ? successor(result) : null;
        return result;
    }
}
