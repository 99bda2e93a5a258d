/*
 * Callback whose invoke result depends on the selector given at construction: 0 builds an
 * annotation list from a warning message that the member may change, and any other value returns
 * the owner's h_2.e() result.
 */
package x9;

import java.util.List;

public final class n_2 implements i9.a_2 {

    public final int b;
    public final p_2 c;

    public n_2(p_2 owner, int which) {
        this.b = which;
        this.c = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.b) {
            case 0:
                z9.j_2 annotation = z9.e_2.a(this.c.a.h_2, "This member is not fully supported by Kotlin compiler, so it may be absent or have different signature in next major version", "", "WARNING");
                z9.g_2 companion = z9.h.Companion;
                List list = n2.q_2.l0(annotation);
                companion.getClass();
                return z9.g_2.a(list);
            default:
                return this.c.a.h_2.e();
        }
    }
}
