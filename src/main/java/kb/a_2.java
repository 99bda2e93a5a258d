/*
 * Extends c_2 with two lookups taking a container, a g0_2 member and a y_2 value.
 */
package kb;

public interface a_2 extends c_2 {
    Object T(y_2 container, sa.g0_2 member, ob.y_2 value);

    Object u0(y_2 container, sa.g0_2 member, ob.y_2 value);
}
