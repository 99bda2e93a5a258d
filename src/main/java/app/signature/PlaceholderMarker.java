/*
 * Single shared placeholder instance with no state.
 */
package app.signature;

public final class PlaceholderMarker extends a.a_2 {
    public static final PlaceholderMarker instance = new PlaceholderMarker();
}
