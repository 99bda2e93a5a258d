/*
 * Shared name constants for the getFirst and getLast identifiers.
 */
package x9;

public abstract class q_2 {

    public static final xa.h a = xa.h.e("getFirst");

    public static final xa.h b = xa.h.e("getLast");
}
