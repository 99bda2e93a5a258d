/*
 * Interface with one method mapping a c0_2 element to an s0_2.
 */
package ka;

import ea.c0_2;
import y9.s0_2;

public interface h {
    s0_2 a(c0_2 element);
}
