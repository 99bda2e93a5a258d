/*
 * Passes each old entry handed to a (its bitmap, metadata and size) into the BitmapLruCache held
 * by owner, and weighs entries by their size.
 */
package app.cache.bitmap;

import app.util.CacheHolder;

import p.m_2;

public final class BitmapCachePutAdapter extends m_2 {
    public final CacheHolder owner;

    /**
     * owner.lruCache must be a BitmapLruCache, because a casts it and otherwise throws
     * ClassCastException.
     */
    public BitmapCachePutAdapter(final int maxSize, final CacheHolder owner) {
        super(maxSize);
        this.owner = owner;
    }

    // Hands the removed entry over to the weak-reference cache.
    @Override
    public final void a(final Object key, final Object oldValue, final Object newValue) {
        final CacheKey cacheKey = (CacheKey)key;
        final CacheEntry oldEntry = (CacheEntry)oldValue;
        final CacheEntry newEntry = (CacheEntry)newValue;
        ((BitmapLruCache)owner.lruCache).put(cacheKey, oldEntry.bitmap, oldEntry.metadata, oldEntry.size);
    }

    /**
     * An entry's weight is its size field, the same figure that a forwards as byteCount.
     */
    @Override
    public final int e(final Object key, final Object value) {
        final CacheKey cacheKey = (CacheKey)key;
        return ((CacheEntry)value).size;
    }
}
