/*
 * Interface exposing b_2.a as its Companion constant.
 */
package ka;

public interface d_2 {
    b_2 Companion = b_2.a;
}
