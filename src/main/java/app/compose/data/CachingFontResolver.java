/*
 * Turns a font family, weight, style and synthesis into a resolved font through a cache that every
 * resolver shares. resolve first applies the interceptor's weight adjustment and then hands a
 * FontRequest to loadFont. loadFont reuses a cached result, or loads a new one and caches it once
 * it has loaded.
 */
package app.compose.data;

import app.lambdas.CapturedLambda;
import app.lambdas.DispatchingLambda;
import app.lambdas.TaggedDelegate;
import app.util.CacheHolder;
import cache.FontCache;
import continuations.Cancellable;
import utils.ListUtils;

public final class CachingFontResolver implements FontResolver {
    public final AndroidFontResolveInterceptor interceptor;
    public final FontLoadScope loadScope;
    public final ImageCache platformResolver;
    /**
     * All instances point at the single FontResolverDefaults cache, so an entry stored by one
     * resolver is visible to all of them.
     */
    public final CacheHolder cache = FontResolverDefaults.defaultCache;
    public final TaggedDelegate lock = new TaggedDelegate(11);
    public final DispatchingLambda callback = new DispatchingLambda(20, this);

    public CachingFontResolver(ImageCache imageCache, AndroidFontResolveInterceptor androidFontResolveInterceptor) {
        Cancellable coroutineDispatcher = FontResolverDefaults.defaultDispatcher;
        this.loadScope = new FontLoadScope(coroutineDispatcher);
        this.platformResolver = imageCache;
        this.interceptor = androidFontResolveInterceptor;
    }

    public final ResolvedFont resolve(FontFamily fontFamily, FontWeight fontWeight, int style, int synthesis) {
        AndroidFontResolveInterceptor androidFontResolveInterceptor = this.interceptor;
        // Throws NullPointerException when the resolver was built without an interceptor.
        androidFontResolveInterceptor.getClass();
        int adjustment = androidFontResolveInterceptor.fontWeightAdjustment;
        // Any adjustment other than 0 or Integer.MAX_VALUE is added to the weight and the sum is
        // clamped to 1..1000. For example, 700 with +400 gives 1000, and 100 with -300 gives 1.
        if (adjustment != 0 && adjustment != Integer.MAX_VALUE) {
            fontWeight = new FontWeight(ListUtils.clamp(fontWeight.value + adjustment, 1, 1000));
        }
        FontWeight adjustedWeight = fontWeight;
        this.platformResolver.getClass();
        return loadFont(new FontRequest(fontFamily, adjustedWeight, style, synthesis, null));
    }

    public final ResolvedFont loadFont(FontRequest fontRequest) {
        CacheHolder cacheHolder = this.cache;
        CapturedLambda capturedLambda = new CapturedLambda(this, 13, fontRequest);
        // A cached font is reused only once it has finished loading; unfinished entries are dropped.
        synchronized (cacheHolder.lock) {
            ResolvedFont resolvedFont = (ResolvedFont) ((FontCache) cacheHolder.map).get(fontRequest);
            if (resolvedFont != null) {
                if (resolvedFont.isLoaded()) {
                    return resolvedFont;
                }
                ((FontCache) cacheHolder.map).remove(fontRequest);
            }
        }
        ResolvedFont loadedFont;
        try {
            // The load runs outside the lock, so two callers can load the same request at once.
            // Any exception is rethrown wrapped as IllegalStateException.
            loadedFont = (ResolvedFont) capturedLambda.invoke(new CapturedLambda(cacheHolder, 14, fontRequest));
        } catch (Exception e) {
            throw new IllegalStateException("Could not load font", e);
        }
        synchronized (cacheHolder.lock) {
            // Stores the font only if no other caller cached this request in the meantime and the
            // new font is loaded. Otherwise it is returned without being cached.
            if (((FontCache) cacheHolder.map).get(fontRequest) == null && loadedFont.isLoaded()) {
                ((FontCache) cacheHolder.map).put(fontRequest, loadedFont);
            }
        }
        return loadedFont;
    }
}
