/*
 * Holds an xa.e_2 built from the kotlin.suspend name.
 */
package kb;

public abstract class b0_2 {
    public static final xa.e_2 a = new xa.e_2("kotlin.suspend");

    static {
        new xa.b_2(v9.r_2.k, xa.h.e("suspend"));
    }
}
