/*
 * Interface building an ob.y_2 from an owner, a string key and two ob.b0_2 values.
 */
package kb;

import sa.q0_2;

public interface p_2 {
    ob.y_2 b(q0_2 owner, String key, ob.b0_2 first, ob.b0_2 second);
}
