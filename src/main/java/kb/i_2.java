/*
 * Companion holder with its singleton instance and an l_2 built from 6.
 */
package kb;

public final class i_2 {
    public static final i_2 a = new i_2();
    public static final l_2 b = new l_2(6);
}
