/*
 * Interface whose single method returns a Boolean object, which may be null.
 */
package kb;

public interface n_2 {
    Boolean d();
}
