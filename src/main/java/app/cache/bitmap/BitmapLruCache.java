/*
 * Keeps a list per CacheKey of weakly held bitmaps, each with its metadata and byte count, ordered
 * from the largest byte count down. put inserts each entry at its place in that order. Every
 * eleventh put sweeps out entries whose bitmaps were collected and removes keys whose lists end up
 * empty.
 */
package app.cache.bitmap;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import v8.t_2;

public final class BitmapLruCache {
    public static final BitmapLruCacheCompanion Companion = new BitmapLruCacheCompanion();
    public int putCount;
    public final LinkedHashMap entries;

    public BitmapLruCache() {
        this.entries = new LinkedHashMap();
    }

    // Drops entries whose bitmaps have already been garbage collected.
    public final void evictCleared() {
        this.putCount = 0;
        Iterator iterator = this.entries.values().iterator();
        Bitmap bitmap;
        while(iterator.hasNext()) {
            ArrayList list = (ArrayList)iterator.next();
            // A list of zero or one entry goes through t_2.Y0; a null result, a null reference or
            // a cleared referent each remove the key.
            if(list.size() <= 1) {
                BitmapEntry bitmapCacheEntry = (BitmapEntry)t_2.Y0(list);
                Reference reference;
                if(bitmapCacheEntry == null || (reference = bitmapCacheEntry.reference) == null) {
                    bitmap = null;
                }
                else {
                    bitmap = (Bitmap)reference.get();
                }
                if(bitmap == null) {
                    iterator.remove();
                }
            }
            else {
                int size = list.size();
                int removed = 0;
                // current subtracts earlier removals from index. For [a cleared, b, c cleared],
                // index 0 removes a, index 1 keeps b at 0, and index 2 removes c at 1, leaving
                // [b].
                for(int index = 0; index < size; ++index) {
                    int current = index - removed;
                    if(((BitmapEntry)list.get(current)).reference.get() == null) {
                        list.remove(current);
                        ++removed;
                    }
                }
                if(list.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    public final synchronized void put(CacheKey cacheKey, Bitmap bitmap, Map metadata, int byteCount) {
        ArrayList arrayList = (ArrayList)this.entries.get(cacheKey);
        if(arrayList == null) {
            arrayList = new ArrayList();
            this.entries.put(cacheKey, arrayList);
        }
        int hashCode = System.identityHashCode(bitmap);
        BitmapEntry bitmapCacheEntry = new BitmapEntry(hashCode, new WeakReference(bitmap), metadata, byteCount);
        int size = arrayList.size();
        // Entries with a larger byteCount are skipped. At the first entry that is no larger, the
        // new entry replaces it if it holds the same bitmap, or else goes in before it. Sizes
        // [300, 100] plus 200 give [300, 200, 100].
        for(int index = 0; true; ++index) {
            if(index >= size) {
                arrayList.add(bitmapCacheEntry);
                break;
            }
            BitmapEntry existing = (BitmapEntry)arrayList.get(index);
            if(byteCount < existing.size) {
                continue;
            }
            if(existing.identityHash == hashCode && existing.reference.get() == bitmap) {
                arrayList.set(index, bitmapCacheEntry);
            }
            else {
                arrayList.add(index, bitmapCacheEntry);
            }
            break;
        }

        int previousCount = this.putCount;
        this.putCount = previousCount + 1;
        // previousCount is read before the increment, so puts 1–10 only count and the 11th runs
        // the sweep, which resets putCount to 0 and starts the cycle again.
        if(previousCount >= 10) {
            this.evictCleared();
        }
    }
}
