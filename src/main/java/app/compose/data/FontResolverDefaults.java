/*
 * Defaults shared by every CachingFontResolver: one cache and one dispatcher, each created once at
 * class load.
 */
package app.compose.data;

import app.util.CacheHolder;
import continuations.Cancellable;

public abstract class FontResolverDefaults {
    public static final CacheHolder defaultCache = new CacheHolder(15);
    public static final Cancellable defaultDispatcher = new Cancellable(6);
}
