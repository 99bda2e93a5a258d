/*
 * Contract for a bitmap cache keyed by CacheKey: lookup, storing with metadata, and trimming by a
 * level.
 */
package app.cache.bitmap;

import android.graphics.Bitmap;

import java.util.Map;

public interface BitmapCache {
    CachedBitmap get2(CacheKey key);

    void put(CacheKey key, Bitmap bitmap, Map metadata);

    void trimMemory(int level);
}
