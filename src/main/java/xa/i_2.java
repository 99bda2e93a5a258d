/*
 * Holds an ac.l_2 built from a regex for characters that are neither letters nor digits, plus a
 * fixed name string.
 */
package xa;

public abstract class i_2 {

    public static final ac.l_2 a = new ac.l_2("[^\\p{L}\\p{Digit}]");

    public static final String b;

    static {
        b = "$context_receiver";
    }
}
