/*
 * Keeps entries in a doubly linked list from head to tail with a size counter and finds them by
 * linear key search. Each iterator handed out is registered in a weak map, so removal first
 * notifies live iterators while the entry still links to its neighbours, and unreachable iterators
 * drop out by themselves. Equality, hashing and text form all walk entries in list order.
 */
package app.collections;

import java.util.Iterator;
import java.util.WeakHashMap;

public class LinkedEntryMap implements Iterable {
    public LinkedEntry head, tail;
    public int size;
    /**
     * Used as a weak set: keys are iterators, the values are unused placeholders.
     */
    public final WeakHashMap iterators = new WeakHashMap<>();

    public LinkedEntryMap() {size = 0;}

    /**
     * Scans from head and returns the first entry whose key equals the argument, or null; a stored
     * null key throws.
     */
    public LinkedEntry findEntry(Object key) {
        for (LinkedEntry entry = head; entry != null; entry = entry.next) {
            if (entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }

    public Object removeEntry(Object key) {
        LinkedEntry entry = findEntry(key);

        if (entry == null) {
            return null;
        }
        size--;
        // Notification must precede unlinking so iterators can still follow the removed node's
        // links to a neighbour.
        if (!iterators.isEmpty()) {
            for (Object it : iterators.keySet()) {
                ((MapIteratorBase)it).onEntryRemoved(entry);
            }
        }
        LinkedEntry previous = entry.previous;
        LinkedEntry next = entry.next;

        // A missing neighbour means the entry sat at an end, so head or tail moves instead.
        if (previous != null) {
            previous.next = next;
        }
        else {
            head = next;
        }

        if (next != null) {
            next.previous = previous;
        }
        else {
            tail = previous;
        }
        // Clearing the links fully detaches the removed node.
        entry.next = null;
        entry.previous = null;
        return entry.value;
    }

    public final boolean equals(Object object) {
        if  (object == this) {
            return true;
        }
        if (!(object instanceof LinkedEntryMap)) {
            return false;
        }
        LinkedEntryMap map = (LinkedEntryMap)object;

        // Differing sizes settle inequality without walking entries.
        if (size != map.size) {
            return false;
        }
        // compare the entries pairwise in order
        Iterator iterator = iterator();
        Iterator iter = map.iterator();

        while (iterator.hasNext() && iter.hasNext()){
            Object left = iterator.next();
            Object right = iter.next();

            // A null on the left matches only a null on the right.
            if (left == null && right != null || (left != null && !left.equals(right))) {
                return false;
            }
        }
        // Equal only if both sides run out at the same time.
        return !iterator.hasNext() && !iter.hasNext();
    }

    /**
     * Summing entry hashes gives the same result for the same entries in any order, though equals
     * also checks order.
     */
    public final int hashCode() {
        int h = 0;
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            h += iterator.next().hashCode();
        }
        return h;
    }

    public final Iterator iterator() {
        DirectedEntryIterator it = new DirectedEntryIterator(this.head, this.tail, 0);
        // Registration lets removeEntry keep this iterator's position valid.
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    @Override
    public final String toString(){
        StringBuilder buffer = new StringBuilder().append("[");

        for(Iterator iterator=iterator(); iterator.hasNext();) {
            Object entry = iterator.next();
            buffer.append(entry.toString());
            if(iterator.hasNext()){
                buffer.append(", ");
            }
        }
        return buffer.append("]").toString();
    }
}
