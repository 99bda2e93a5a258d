/*
 * Interface exposing i_2.a as its Companion constant.
 */
package kb;

public interface j_2 {
    i_2 Companion = i_2.a;
}
