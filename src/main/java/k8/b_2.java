/*
 * Caches a delegate provider's value: get computes it once under the lock using double-checked
 * locking on volatile fields, and the static factory wraps any other provider in a fresh cache.
 */
package k8;

public final class b_2 implements c_2 {
    /**
     * Sentinel held in b until a value is computed; compared by identity, so a null result is
     * still cached.
     */
    public static final Object c = new Object();
    public volatile c_2 a;
    public volatile Object b;

    public static c_2 a(c_2 delegate) {
        // An existing cache is returned as is, so it is not wrapped twice.
        if (delegate instanceof b_2) {
            return delegate;
        }
        b_2 provider = new b_2();
        provider.b = c;
        provider.a = delegate;
        return provider;
    }

    // Computes the value once under the lock, caches it and then releases the delegate.
    @Override
    public final Object get() {
        Object localInstance = this.b;
        // Fast path: once b holds a value, no lock is taken.
        if (localInstance == c) {
            synchronized (this) {
                localInstance = this.b;
                if (localInstance == c) {
                    localInstance = this.a.get();
                    // The lock is reentrant, so the delegate may call back into get; if that inner
                    // call stored a different value, the cycle is reported.
                    Object currentInstance = this.b;
                    if (currentInstance != c && currentInstance != localInstance) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + localInstance + ". This is likely due to a circular dependency.");
                    }
                    this.b = localInstance;
                    // Dropping the delegate lets it be collected; it is read only while b holds
                    // the sentinel.
                    this.a = null;
                }
            }
        }
        return localInstance;
    }
}
