/*
 * Each invoke throws NullPointerException, since throw null does so, and never returns.
 */
package app.wrap;

import i9.a_2;

public final class ThrowingSupplier implements a_2 {
    @Override
    public final Object invoke() {
        throw null;
    }
}
