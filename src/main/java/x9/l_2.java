/*
 * Immutable holder for a single g0_2 value, set once at construction.
 */
package x9;

import ba.g0_2;

public final class l_2 {

    public final g0_2 a;

    public l_2(g0_2 a) {
        this.a = a;
    }
}
