/*
 * Walks a LinkedEntryMap from head to tail through a cursor that reads the head only on the first
 * next() call. When the cursor's entry is removed, it backs up to the predecessor, so the
 * following next() lands on the removed node's successor; with no predecessor it returns to the
 * start state and rereads the new head.
 */
package app.collections;

import java.util.Iterator;

public final class ForwardEntryIterator extends MapIteratorBase implements Iterator {
    public final LinkedEntryMap map;
    public LinkedEntry current;
    public boolean atStart;

    public ForwardEntryIterator(LinkedEntryMap map) {
        this.map = map;
        atStart = true;
    }

    @Override
    public final void onEntryRemoved(LinkedEntry entry){
        if (entry == current) {
            current = current.previous;
            atStart = (current == null);
        }
    }

    @Override
    public final boolean hasNext() {
        if(atStart){
            return map.head != null;
        }
        // at the last entry there is nothing further to return
        return (current != null) && (current.next != null);
    }

    @Override
    public final Object next() {
        if(atStart) {
            atStart = false;
            current = map.head;
        }
        else {
            current = (current != null) ? current.next : null;
        }
        return current;
    }
}
