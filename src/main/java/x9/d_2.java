/*
 * Keeps one shared instance in f, built at class load with storage named FallbackBuiltIns and set
 * up by c() before it is published.
 */
package x9;

public final class d_2 extends v9.j_2 {
    public static final c_2 Companion = new c_2();

    public static final d_2 f;

    static {
        d_2 builtIns = new d_2(new nb.l_2("FallbackBuiltIns"));
        builtIns.c();
        f = builtIns;
    }

    @Override // v9.j_2
    public final aa.d_2 o() {
        return aa.a_2.c;
    }

    public d_2(nb.l_2 storage) {
        super(storage);
    }
}
