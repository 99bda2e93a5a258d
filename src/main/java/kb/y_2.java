/*
 * Abstract base holding a scope, an owner and an element; toString joins the runtime class's
 * simple name with the value of a(), which each subclass supplies.
 */
package kb;

import y9.o0_2;

public abstract class y_2 {
    public final ua.g_2 a;
    public final ua.h b;
    public final o0_2 c;

    public y_2(ua.g_2 scope, ua.h owner, o0_2 element) {
        this.a = scope;
        this.b = owner;
        this.c = element;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + ": " + a();
    }

    public abstract xa.e_2 a();
}
