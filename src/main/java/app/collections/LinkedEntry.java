/*
 * Immutable key-value node in a doubly linked chain, where only the previous and next links
 * change. Equality and hashing use both key and value.
 */
package app.collections;

import java.util.Map;

public final class LinkedEntry implements Map.Entry {
    public final Object key;
    public final Object value;
    public LinkedEntry previous;
    public LinkedEntry next;

    public LinkedEntry(Object key, Object value){
        this.key = key;
        this.value = value;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedEntry)){
            return false;
        }
        else {
            LinkedEntry entry = (LinkedEntry)obj;
            // A null key or value here throws NullPointerException.
            return (key.equals(entry.key) && value.equals(entry.value));
        }
    }

    public Object getKey() {return key;}

    public Object getValue() {return value;}

    public int hashCode() {
        // XOR of key and value hashes; a null key or value throws.
        return key.hashCode() ^ value.hashCode();
    }

    /**
     * Key and value are final, so replacing a value is always refused.
     */
    public Object setValue(Object value){
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    public String toString() {
        return key + "=" + value;
    }
}
