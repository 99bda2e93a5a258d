/*
 * Interface of nine lookups, each taking an owner or a container with a member, source, index or
 * scope and returning a list; L, h and x return ArrayList.
 */
package kb;

import java.util.ArrayList;
import java.util.List;

import sa.q0_2;
import sa.v0_2;
import sa.y0_2;

public interface c_2 {
    ArrayList L(v0_2 owner, ua.g_2 scope);

    List N(y_2 container, sa.g0_2 member);

    List R(y_2 container, sa.g0_2 member);

    List b(y_2 container, ya.b_2 source, int index);

    List b0(y_2 container, ya.b_2 source, int index, int position, y0_2 parameter);

    ArrayList h(q0_2 owner, ua.g_2 scope);

    List m(y_2 container, ya.b_2 source, int index);

    List t0(y_2 container, sa.t_2 member);

    ArrayList x(w_2 item);
}
