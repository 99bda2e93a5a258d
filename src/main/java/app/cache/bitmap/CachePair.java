/*
 * Final pair of references that bundles a BitmapCache with a BitmapLruCache; it adds no behaviour.
 */
package app.cache.bitmap;

public final class CachePair {
    public final BitmapCache memoryCache;
    public final BitmapLruCache lruCache;

    public CachePair(BitmapCache bitmapCache, BitmapLruCache bitmapLruCache) {
        this.memoryCache = bitmapCache;
        this.lruCache = bitmapLruCache;
    }
}
