/*
 * Interface whose only member is the shared companion instance.
 */
package app.compose.data;

public interface FontResolveInterceptor {
    public static final FontResolveInterceptorCompanion Companion = FontResolveInterceptorCompanion.instance;
}
