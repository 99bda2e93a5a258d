/*
 * Holds one process-wide ImageCache in a singleton, created on the first request under a lock on
 * the holder so that concurrent callers all receive the same cache.
 */
package app.cache;

import android.content.Context;

import app.compose.data.ImageCache;

public final class CacheHolder {

    public static final CacheHolder instance = new CacheHolder();
    public ImageCache cache = null;

    // Lazily creates the shared instance, preferring the application context.
    public static ImageCache getOrCreateCache(Context context) {
        CacheHolder cacheHolder = instance;
        ImageCache result;
        synchronized (cacheHolder) {
            if (cacheHolder.cache == null) {
                // If there is no application context, the given context is used.
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                cacheHolder.cache = new ImageCache(context, 2);
            }
            result = cacheHolder.cache;
        }
        return result;
    }
}
