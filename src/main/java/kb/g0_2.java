/*
 * Holds an xa.e_2 built from the experimental coroutines Continuation name.
 */
package kb;

public abstract class g0_2 {
    public static final xa.e_2 a = new xa.e_2("kotlin.coroutines.experimental.Continuation");
}
