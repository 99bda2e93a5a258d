/*
 * Interface with a shared l_2 built from 7, plus callbacks taking an owner with a list, and a
 * declaration.
 */
package kb;

import java.util.ArrayList;

public interface o_2 {
    l_2 a = new l_2(7);

    void a(y9.f_2 owner, ArrayList list);

    void c(y9.d_2 declaration);
}
