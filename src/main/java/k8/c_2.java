/*
 * Marker interface for providers here, adding nothing to r8.a_2.
 */
package k8;

public interface c_2 extends r8.a_2 {
}
