/*
 * Interface resolving an xa.d_2 key to a d_2 value.
 */
package kb;

public interface e_2 {
    d_2 v(xa.d_2 key);
}
