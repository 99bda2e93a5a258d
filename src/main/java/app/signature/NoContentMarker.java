/*
 * Shared stateless marker instance.
 */
package app.signature;

public final class NoContentMarker extends a.a_2 {
    public static final NoContentMarker instance = new NoContentMarker();
}
