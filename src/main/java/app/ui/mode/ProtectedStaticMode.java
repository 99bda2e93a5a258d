/*
 * Single shared instance labelled "protected_static" and built with true as its second argument; f
 * returns a fixed text and m returns c1_2.h.
 */
package app.ui.mode;

import y9.c1_2;

public final class ProtectedStaticMode extends i.a_2 {
    public static final ProtectedStaticMode protectedStatic;

    static {
        protectedStatic = new ProtectedStaticMode("protected_static", true);
    }

    public ProtectedStaticMode(String label, boolean isImmutable) {
        super(label, isImmutable);
    }

    @Override
    public final String f() {
        return "protected/*protected static*/";
    }

    @Override
    public final i.a_2 m() {
        return c1_2.h;
    }
}
