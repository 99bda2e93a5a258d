/*
 * Stateless class whose single instance is created once and shared.
 */
package app.compose.data;

public final class FontResolveInterceptorCompanion {
    public static final FontResolveInterceptorCompanion instance = new FontResolveInterceptorCompanion();
}
